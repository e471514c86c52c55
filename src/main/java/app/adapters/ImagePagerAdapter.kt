/*
 * Supplies ViewPager pages from a list of Category entries, building one page per position on
 * demand. instantiateItem inflates a page and shows either its ad layout or its image layout. It
 * then adds the page to the pager and returns the view itself as the page key, which
 * isViewFromObject matches by identity and destroyItem later removes. Entries with itemType 2
 * start a native ad request that fills the template when an ad arrives. All other entries have
 * their name loaded by Glide as the image source.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.zenvatia.mahadevstatus.R
import app.videostatus.AppConfig
import app.videostatus.Category

/**
 * A pager of images. An entry whose itemType is 2 becomes an ad page, and every other entry loads
 * its name as the image source.
 */
class ImagePagerAdapter internal constructor(private val context: Context, private val wallpapers: ArrayList<Category>) :
    PagerAdapter() {

    @Suppress("DEPRECATION")
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Assumes the root inflated from row_pager is a RelativeLayout, because any other root
        // type would make this cast throw.
        val page = obj as RelativeLayout
        val viewPager = container as ViewPager
        viewPager.removeView(page)
    }

    override fun getCount(): Int {
        return wallpapers.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view === obj
    }

    override fun instantiateItem(container: View, position: Int): Any {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because the page is added to the pager explicitly below, once its
        // content is set.
        val view = inflater.inflate(R.layout.row_pager, container as ViewGroup, false)

        val imageView = view.findViewById<ImageView>(R.id.imgviewphotos)
        val relativeLayoutAdv = view.findViewById<RelativeLayout>(R.id.layoutAdv)
        val relativeLayoutData = view.findViewById<RelativeLayout>(R.id.layoutData)
        val template = view.findViewById<TemplateView>(R.id.my_template)

        // Exactly one of the two layouts is visible on each page. For example, with four entries
        // where only index 2 has itemType 2, page 2 shows the ad and pages 0, 1 and 3 show images.
        if (wallpapers[position].itemType == 2){

            relativeLayoutAdv.visibility = View.VISIBLE
            relativeLayoutData.visibility = View.GONE

            // Load a native ad into the page's template view
            AdLoader.Builder(context, AppConfig.adInterstitialUnitId)
                .forNativeAd { nativeAd ->
                val styles: NativeTemplateStyle =
                    NativeTemplateStyle.Builder()
                        .build()

                template.setStyles(styles)
                template.setNativeAd(nativeAd) } .build().loadAd(
                AdRequest.Builder().build())

        }else{
            relativeLayoutAdv.visibility = View.GONE
            relativeLayoutData.visibility = View.VISIBLE

            Glide.with(context).load(wallpapers[position].name).into(imageView)
        }


        val viewPager = container as ViewPager
        viewPager.addView(view)
        return view
    }

}
