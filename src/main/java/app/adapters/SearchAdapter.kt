/*
 * Binds search results, a list of VideoItem entries, into a RecyclerView as result rows or native
 * ad rows. getItemViewType turns each item into view type 0 or 1, and onCreateViewHolder inflates
 * row_latest or new_native_template to match. onBindViewHolder fills a result row with its title
 * and a Glide-loaded thumbnail, or starts a native ad request for an ad row. Taps on a result
 * image are forwarded to the hosting SearchActivity, which is reached through the context passed
 * in.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.zenvatia.mahadevstatus.R
import com.zenvatia.mahadevstatus.activity.SearchActivity
import app.videostatus.AppConfig
import app.videostatus.VideoItem

/**
 * Shows search results as VideoItem rows. An item whose itemType is 2 is shown as a native ad row
 * instead of a result.
 */
class SearchAdapter(
    val context: Context,
    private val videos: java.util.ArrayList<VideoItem>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * Type 1 (itemType == 2) is the ad row and type 0 is a result row. The bind and create methods
     * depend on exactly these two values.
     */
    override fun getItemViewType(position: Int): Int {
        return if (videos[position].itemType == 2) {
            // For example, an item with itemType 2 gives 1, and items with itemType 0 or 5 give 0.
            1
        }else
            0

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every case casts to SearchViewHolder, because onCreateViewHolder builds that one holder
        // type for both layouts.
        when (getItemViewType(position)) {
            0 -> {

                val rowHolder: SearchViewHolder = holder as SearchViewHolder
                rowHolder.title.text = videos[position].title
                // The item's thumbnail is loaded as the row image.
                Glide.with(context).load(videos[position].thumbnail).into(rowHolder.image)
                rowHolder.image.setOnClickListener {

                    // Only a SearchActivity context receives the click. The check smart-casts
                    // context so onVideoClick gets the position captured when this row was bound,
                    // and any other context ignores the tap.
                    if (context is SearchActivity)  {
                        context.onVideoClick(position)
                    }
                }
            }

            1 -> {
                // A new ad request is made on each bind of this row. The template is styled and
                // filled only when an ad arrives in the callback.
                val adHolder = holder as SearchViewHolder
                // Load a native ad into the row's template view
                AdLoader.Builder(context, AppConfig.adInterstitialUnitId)
                    .forNativeAd { nativeAd ->
                        val styles: NativeTemplateStyle =
                            NativeTemplateStyle.Builder()
                                .build()
                        adHolder.template.setStyles(styles)
                        adHolder.template.setNativeAd(nativeAd)
                    } .build().loadAd(
                        AdRequest.Builder().build())

            }

            else -> {
                val rowHolder: SearchViewHolder = holder as SearchViewHolder
                rowHolder.title.text = videos[position].title
                Glide.with(context).load(videos[position].thumbnail).into(rowHolder.image)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Each branch assigns holder, so the value returned is never null.
        var holder: RecyclerView.ViewHolder?
        val inflater: LayoutInflater
        when (viewType) {
            0 -> {
                inflater = LayoutInflater.from(parent.context)
                val view: View = inflater.inflate(R.layout.row_latest, parent, false)
                holder = SearchViewHolder(view)
            }
            1 -> {
                inflater = LayoutInflater.from(parent.context)
                val view: View = inflater.inflate(R.layout.new_native_template, parent, false)
                holder = SearchViewHolder(view)
            }
            else -> {
                inflater = LayoutInflater.from(parent.context)
                val view: View = inflater.inflate(R.layout.row_latest, parent, false)
                holder = SearchViewHolder(view)
            }
        }
        return holder
    }

    inner class SearchViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.lblTitle)
        val image: ImageView = itemView.findViewById(R.id.image)
        /**
         * All three views are looked up in whichever layout was inflated, so result rows and ad
         * rows share this holder type.
         */
        val template: TemplateView = itemView.findViewById(R.id.my_template)
    }

}
