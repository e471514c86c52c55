/*
 * Turns a list of NamedCount quotes into rows, with entries of itemType 2 drawn as native ad
 * cards. getItemViewType picks view type 0 or 1, and onCreateViewHolder inflates either the text
 * row or the ad layout into the same TextViewHolder. onBindViewHolder then either sets the quote
 * text with a click handler or starts an ad load. A tap on a quote is reported to the hosting
 * context only when that context is a TextActivity.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.videostatus.AppConfig
import app.videostatus.NamedCount
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.nativead.NativeAd
import com.zenvatia.mahadevstatus.R
import com.zenvatia.mahadevstatus.activity.TextActivity
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdLoader

/**
 * Shows quote rows, with entries whose itemType is 2 drawn as native ad slots.
 */
class TextStatusAdapter(val context: Context, private val quotes: ArrayList<NamedCount>) :
    RecyclerView.Adapter<ViewHolder?>() {

    companion object {}

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                val viewHolder = holder as TextViewHolder
                viewHolder.textView.text = quotes[position]!!.name
                // The handler captures this bind's position, which is the index TextActivity
                // receives.
                viewHolder.textView.setOnClickListener(View.OnClickListener { view: View? -> onTextClick(position, view) })
            }

            1 -> {
                val viewHolder = holder as TextViewHolder
                // Each bind of an ad row sends a fresh ad request, and the loaded ad is later
                // placed in this holder's template.
                val adLoader = AdLoader.Builder(context, AppConfig.adInterstitialUnitId).forNativeAd()
                    { nativeAd: NativeAd? -> bindNativeAd(viewHolder, nativeAd) }.build()
                adLoader.loadAd(AdRequest.Builder().build())
            }

            else -> {


                val viewHolder = holder as TextViewHolder
                viewHolder.textView.text = quotes[position]!!.name
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var viewHolder: TextViewHolder
        when (viewType) {
            0 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_textstatus,
                    parent, false
                )
                viewHolder = TextViewHolder(view)
            }

            1 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.new_native_text_tamplate,
                    parent, false
                )
                viewHolder = TextViewHolder(view)
            }

            else -> {
                val view: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_textstatus,
                    parent, false
                )
                viewHolder = TextViewHolder(view)
            }
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return quotes.size
    }

    // Entries whose itemType is 2 are shown as native ad slots.
    override fun getItemViewType(position: Int): Int {
        // Every other itemType maps to 0, the plain quote row.
        return if (quotes[position]!!.itemType == 2) 1 else 0
    }

    /**
     * With any other host context, the tap does nothing.
     */
    private fun onTextClick(position: Int, view: View?) {
        if (context is TextActivity) {
            context.onItemSelected(position)
        }
    }

    /**
     * Both layouts share this holder type. The view type alone decides which of its fields
     * onBindViewHolder uses.
     */
    inner class TextViewHolder(view: View) : ViewHolder(view) {
        val textView: TextView
        val template: TemplateView

        init {
            textView = view.findViewById(R.id.textview)
            template = view.findViewById(R.id.my_template)
        }
    }

    /**
     * Uses the default template style, then binds the ad into the holder's TemplateView.
     */
    private fun bindNativeAd(holder: TextViewHolder, nativeAd: NativeAd?) {
        val styles = NativeTemplateStyle.Builder().build()
        holder.template.setStyles(styles)
        holder.template.setNativeAd(nativeAd)
    }
}
