/*
 * Supplies ViewPager pages built from a list of NamedCount entries. instantiateItem inflates
 * text_row_pager and shows either its ad layout or its text layout. It then adds the page to the
 * pager and returns the view as its key, which isViewFromObject checks by identity and destroyItem
 * later removes. Entries with itemType 2 start a native ad request, and all other entries show
 * their name as the page text.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.zenvatia.mahadevstatus.R
import app.videostatus.AppConfig
import app.videostatus.NamedCount

/**
 * A pager of text pages. An entry whose itemType is 2 becomes an ad page that shows layoutAdv and
 * hides layoutData.
 */
class TextPagerAdapter internal constructor(
    private val context: Context,
    private val texts: ArrayList<NamedCount>
) :
    PagerAdapter() {


    @Suppress("DEPRECATION")
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Assumes the root inflated from text_row_pager is a RelativeLayout, because any other
        // root type would make this cast throw.
        val page = obj as RelativeLayout
        val viewPager = container as ViewPager
        viewPager.removeView(page)
    }

    override fun getCount(): Int {
        return texts.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun instantiateItem(container: View, position: Int): Any {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The page is not attached here; it is added to the pager explicitly after its content is
        // set.
        val view = inflater.inflate(R.layout.text_row_pager, container as ViewGroup, false)

        val textView = view.findViewById<TextView>(R.id.textview)
        val relativeLayoutAdv = view.findViewById<RelativeLayout>(R.id.layoutAdv)
        val relativeLayoutData = view.findViewById<RelativeLayout>(R.id.layoutData)
        val template = view.findViewById<TemplateView>(R.id.my_template)


        // Exactly one of layoutAdv and layoutData is visible on each page. For example, with three
        // entries where only index 1 has itemType 2, page 1 shows the ad and pages 0 and 2 show
        // text.
        if (texts[position].itemType == 2){
            relativeLayoutAdv.visibility = View.VISIBLE
            relativeLayoutData.visibility = View.GONE

            // Load a native ad into the page's template view
            AdLoader.Builder(context, AppConfig.adInterstitialUnitId)
                .forNativeAd { nativeAd ->
                    val styles: NativeTemplateStyle =
                        NativeTemplateStyle.Builder()
                            .build()

                    template.setStyles(styles)
                    template.setNativeAd(nativeAd)
                } .build().loadAd( AdRequest.Builder().build())
        }else{
            relativeLayoutAdv.visibility = View.GONE
            relativeLayoutData.visibility = View.VISIBLE

            textView.text = texts[position].name
        }

        val viewPager = container as ViewPager
        viewPager.addView(view)
        return view
    }

}
