/*
 * Binds Category entries into a RecyclerView grid as wallpaper cells or native ad cells.
 * getItemViewType maps each entry to view type 0 or 1, and onCreateViewHolder inflates
 * row_wallpaper or new_wallpaper_tamplate to match. onBindViewHolder either loads the entry's name
 * through Glide into the cell image and sets a click handler, or starts a native ad request.
 * Clicks reach the WallpaperActivity through the context passed in.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.zenvatia.mahadevstatus.R
import com.zenvatia.mahadevstatus.activity.WallpaperActivity
import app.videostatus.AppConfig
import app.videostatus.Category

/**
 * A wallpaper grid of Category items. Each item's name holds the image source, and any item whose
 * itemType is 2 is shown as a native ad cell.
 */
class WallpaperAdapter(
    val context: Context,
    private val wallpapers: ArrayList<Category>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return wallpapers.size
    }

    /**
     * Type 1 (itemType == 2) is the ad cell and type 0 is a wallpaper cell. These match the
     * layouts chosen in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (wallpapers[position].itemType == 2) {
            // For example, itemType 2 gives 1, while itemType 0 or 1 gives 0.
            1
        }else
            0

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Both cases cast to WallpaperViewHolder, the single holder type that onCreateViewHolder
        // makes for either layout.
        when (getItemViewType(position)) {
            0 -> {

                    val rowHolder: WallpaperViewHolder = holder as WallpaperViewHolder
                    Glide.with(context).load(wallpapers[position].name).into(rowHolder.image)
                    rowHolder.image.setOnClickListener {

                            // Only a WallpaperActivity context receives the tap. The check
                            // smart-casts context so onItemClicked gets the position captured at
                            // bind time, and other contexts ignore the tap.
                            if (context is WallpaperActivity)  {
                                context.onItemClicked(position)

                            }

                    }

            }

            1 -> {
                // A fresh ad request goes out each time this cell is bound. The template is styled
                // and filled only once the callback delivers an ad.
                val adHolder = holder as WallpaperViewHolder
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
                val rowHolder: WallpaperViewHolder = holder as WallpaperViewHolder
                Glide.with(context).load(wallpapers[position].name).into(rowHolder.image)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Every branch assigns holder, so the returned value is never null.
        var holder: RecyclerView.ViewHolder?
        val inflater: LayoutInflater
        when (viewType) {
            0 -> {
                inflater = LayoutInflater.from(parent.context)
                val view: View = inflater.inflate(R.layout.row_wallpaper, parent, false)
                holder = WallpaperViewHolder(view)
            }
            1 -> {
                inflater = LayoutInflater.from(parent.context)
                val view: View = inflater.inflate(R.layout.new_wallpaper_tamplate, parent, false)
                holder = WallpaperViewHolder(view)
            }
            else -> {
                inflater = LayoutInflater.from(parent.context)
                val view: View = inflater.inflate(R.layout.row_wallpaper, parent, false)
                holder = WallpaperViewHolder(view)
            }
        }
        return holder
    }

    inner class WallpaperViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val image: ImageView = itemView.findViewById(R.id.image)
        /**
         * view and itemView are the same root, so both lookups search the inflated cell layout,
         * and ad cells and wallpaper cells share this holder.
         */
        val template: TemplateView = view.findViewById(R.id.my_template)
    }


}
