/*
 * Binds a list of string maps to ad rows that show the "icon" image and the "name" text. Tapping a
 * row opens the Play Store page for the app id stored under "store_link". The list is kept by
 * reference, not copied.
 */
package app.adapters

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenvatia.mahadevstatus.R

class AdsAdapter(ctx: Context, items: ArrayList<HashMap<String, String?>>) :
    RecyclerView.Adapter<AdsAdapter.AdViewHolder>() {
    private val context: Context
    /**
     * Set from the constructor in init. The private setter keeps replacement inside this class,
     * but whoever passed the list in can still change its contents.
     */
    var adItems: ArrayList<HashMap<String, String?>> = java.util.ArrayList<HashMap<String, String?>>()
        private set

    init {
        this.context = ctx
        this.adItems = items
    }

    override fun onBindViewHolder(holder: AdViewHolder, position: Int) {
        Glide.with(context).load(adItems[position]["icon"]).into(holder.icon)
        holder.nameLabel.text = adItems[position]["name"]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_ads, parent, false)
        return AdViewHolder(view)
    }

    override fun getItemCount(): Int {
        return adItems.size
    }

    inner class AdViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        
        val icon: ImageView
        
        val nameLabel: TextView

        init {
            this.icon = itemView.findViewById<ImageView>(R.id.image)
            this.nameLabel = itemView.findViewById<TextView>(R.id.lblName)
            // The listener is set once per holder, so the entry is looked up by the holder's
            // position at tap time rather than fixed here.
            itemView.setOnClickListener(View.OnClickListener { view: View? -> onAdClick(this, view) })
        }

        private fun onAdClick(holder: AdViewHolder, view: View?) {
            try { context.startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + adItems[holder.getPosition()]["store_link"])
                )
            )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Play Store is not installed", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
