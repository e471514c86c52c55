/*
 * Turns a list of VideoItem entries into video rows, with entries of itemType 2 drawn as native ad
 * cards. getItemViewType maps each entry to view type 0 or 1. onCreateViewHolder inflates the
 * matching layout into the same LatestViewHolder class. onBindViewHolder then either fills the
 * title and thumbnail or starts an ad load, whose callback fills the holder's TemplateView. A tap
 * on a video thumbnail goes back to the owning fragment, and only two fragment types act on it.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.videostatus.AppConfig
import app.videostatus.VideoItem
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.nativead.NativeAd
import com.zenvatia.mahadevstatus.R
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import download.LatestVideosFragment
import download.PopularFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdLoader

/**
 * Shows video rows with thumbnails; entries whose itemType is 2 become native ad slots.
 */
class LatestAdapter(private val context: Context, private val items: ArrayList<VideoItem>,private val fragment : Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    companion object {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val viewHolder = holder as LatestViewHolder
                viewHolder.titleView.text = items[position]!!.title
                // The thumbnail field is loaded as the image source.
                Glide.with(context).load(items[position]!!.thumbnail).into(viewHolder.image)
                // The click lambda captures the position given to this bind, so if the list
                // changes without a rebind, the tap reports the old index.
                viewHolder.image.setOnClickListener { view: View ->
                    onItemClick(position,view)
                }
            }

            1 -> {
                val viewHolder = holder as LatestViewHolder
                // A new AdLoader and a new request are made on every bind of an ad row, so an ad
                // row scrolled off and back on loads another ad. When the ad arrives, the callback
                // fills the TemplateView of the holder bound here.
                val adLoader = AdLoader.Builder(context, AppConfig.adInterstitialUnitId).forNativeAd()
                    { nativeAd: NativeAd? -> bindNativeAd(viewHolder, nativeAd) }.build()
                adLoader.loadAd(AdRequest.Builder().build())
            }

            else -> {
                val viewHolder = holder as LatestViewHolder
                viewHolder.titleView.text = items[position]!!.title
                Glide.with(context).load(items[position]!!.thumbnail).into(viewHolder.image)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: LatestViewHolder
        when (viewType) {
            0 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_latest,
                    parent, false
                )
                viewHolder = LatestViewHolder(view)
            }

            1 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.new_native_template,
                    parent, false
                )
                viewHolder = LatestViewHolder(view)
            }

            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_latest,
                    parent, false
                )
                viewHolder = LatestViewHolder(view)
            }
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Entries whose itemType is 2 are shown as native ad slots.
    override fun getItemViewType(position: Int): Int {
        // Any itemType other than 2, such as 0 or 1, yields view type 0, the plain video row.
        return if (items[position]!!.itemType == 2) 1 else 0
    }

    inner class LatestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView
        val image: ImageView
        val template: TemplateView


        init {
            titleView = view.findViewById(R.id.lblTitle)
            image = view.findViewById(R.id.image)
            template = view.findViewById(R.id.my_template)
        }

    }

    /**
     * Dispatches by the fragment's runtime type: LatestVideosFragment gets onItemClick,
     * PopularFragment gets onVideoClick, and any other fragment leaves the tap with no effect.
     */
    private fun onItemClick(position: Int, view: View){
        if(fragment is LatestVideosFragment){
            fragment.onItemClick(position)
        }
        else if(fragment is PopularFragment){
            fragment.onVideoClick(position)
        }
    }

    /**
     * Applies a default NativeTemplateStyle before handing the ad to the template view.
     */
    private fun bindNativeAd(holder: LatestViewHolder, nativeAd: NativeAd?) {
        val styles =
            NativeTemplateStyle.Builder().build()
        holder.template.setStyles(styles)

        holder.template.setNativeAd(nativeAd)
    }
}
