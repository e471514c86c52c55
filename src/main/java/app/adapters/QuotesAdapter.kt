/*
 * Binds a list of VideoInfo entries into a RecyclerView as either quote rows or native ad rows.
 * getItemViewType maps each entry to view type 0 or 1, and onCreateViewHolder inflates row_latest
 * or new_native_template to match. onBindViewHolder then fills the holder. A quote row gets its
 * title, a Glide-loaded image from link and a click handler, while an ad row starts a native ad
 * request. The host fragment is kept so that image taps can be forwarded to it when it is a
 * DownloadFragment.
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
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.zenvatia.mahadevstatus.R
import download.DownloadFragment
import app.videostatus.AppConfig
import app.videostatus.VideoInfo

/**
 * Shows a list of VideoInfo rows, where any entry whose itemType is 2 takes the place of a native ad
 * row instead of a quote.
 */
class QuotesAdapter(
    private val context: Context,
    private val quotes: ArrayList<VideoInfo>,
    private val fragment: Fragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return quotes.size
    }

    /**
     * Type 1 marks an ad row (itemType == 2) and type 0 a normal quote row. onCreateViewHolder and
     * onBindViewHolder both branch on these same two values.
     */
    override fun getItemViewType(position: Int): Int {
            // Ad views
            return if (quotes[position].itemType == 2) {
                // For example, an entry with itemType 2 yields 1, while entries with itemType 0, 1
                // or 3 yield 0.
                1
            }else
                0

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branches on the same view type that was used to create the holder, so each case casts to
        // the holder built for that layout.
        when (getItemViewType(position)) {
            0 -> {
                val rowHolder: QuoteViewHolder = holder as QuoteViewHolder
                rowHolder.title.text = quotes[position].title
                Glide.with(context).load(quotes[position].link).into(rowHolder.image)
                rowHolder.image.setOnClickListener {
                  // The position captured at bind time is passed on. The type check also
                  // smart-casts fragment so showAdThenOpen can be called, and with any other
                  // fragment type the tap does nothing.
                  if (fragment is DownloadFragment)  fragment.showAdThenOpen(position)
                }
            }

            1 -> {
                // The ad is requested anew every time this row is bound. The template is styled
                // and filled only when the callback delivers an ad.
                val adHolder = holder as QuoteViewHolder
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
                val rowHolder: QuoteViewHolder = holder as QuoteViewHolder
                rowHolder.title.text = quotes[position].title
                Glide.with(context).load(quotes[position].link).into(rowHolder.image)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Every branch assigns holder, so the value returned below is never null.
        var holder: RecyclerView.ViewHolder?
        val inflater: LayoutInflater
        when (viewType) {
            0 -> {
                inflater = LayoutInflater.from(parent.context)
                val view: View = inflater.inflate(R.layout.row_latest, parent, false)
                holder = QuoteViewHolder(view)
            }
            1 -> {
                inflater = LayoutInflater.from(parent.context)
                val view: View = inflater.inflate(R.layout.new_native_template, parent, false)
                holder = QuoteViewHolder(view)
            }
            else -> {
                inflater = LayoutInflater.from(parent.context)
                val view: View = inflater.inflate(R.layout.row_latest, parent, false)
                holder = QuoteViewHolder(view)
            }
        }
        return holder
    }
    inner class QuoteViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.lblTitle)
        val image: ImageView = itemView.findViewById(R.id.image)
        /**
         * All three views are looked up in whichever layout onCreateViewHolder inflated, so quote
         * rows and ad rows share this one holder type.
         */
        val template: TemplateView = itemView.findViewById(R.id.my_template)
    }

}
