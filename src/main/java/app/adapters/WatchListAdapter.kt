/*
 * Presents VideoItem entries as full-size item_watch_layout rows whose download, share, WhatsApp,
 * Instagram and Facebook buttons all report to one WatchListItemClickListener. onCreateViewHolder
 * inflates a row and stretches it to the list's size, and onBindViewHolder passes the position and
 * entry to the holder's bind. bind attaches click lambdas that forward the position, entry and
 * tapped view. Bound holders are kept out of recycling, and binding errors are logged instead of
 * propagated.
 */
package app.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.videostatus.VideoItem
import com.google.android.exoplayer2.ui.PlayerView
import com.zenvatia.mahadevstatus.R

class WatchListAdapter(context: Context, private val items: ArrayList<VideoItem>, private val listener: WatchListItemClickListener) : RecyclerView.Adapter<WatchListAdapter.WatchListViewHolder>() {

    /**
     * One callback serves every button. The view argument is the pressed button, such as btnShare,
     * and that is how a listener can tell the actions apart.
     */
    interface WatchListItemClickListener {
        fun onItemClick(position: Int, videoItem: VideoItem?, view: View?)
    }

    override fun onBindViewHolder(holder: WatchListViewHolder, position: Int) {
        try {
            holder.bind(position, items[position], listener)
            // Keeps this holder out of the recycled pool, so each newly bound position gets a
            // holder of its own instead of a reused one.
            holder.setIsRecyclable(false)
        } catch (e: Exception) {
            // Errors from bind or from reading items only go to the log, so the row stays visible
            // but may lack click listeners.
            Log.e("error", e.message!!)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchListViewHolder {
        // A null parent means the inflated root gets no layout params from the list, so they are
        // set just below.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_watch_layout, null)
        // MATCH_PARENT, so each row takes the full size of the list.
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return WatchListViewHolder(root)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class WatchListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val downloadButton: LinearLayout
        private val facebookButton: LinearLayout
        private val instaButton: LinearLayout
        private val shareButton: LinearLayout
        private val whatsappButton: LinearLayout

        init {
            val adLayout: RelativeLayout = itemView.findViewById(R.id.layoutAdv)
            val dataLayout: RelativeLayout = itemView.findViewById(R.id.layoutData)
            downloadButton = view.findViewById(R.id.btnDownload)
            facebookButton = view.findViewById(R.id.btnFacebook)
            instaButton = view.findViewById(R.id.btnInsta)
            shareButton = view.findViewById(R.id.btnShare)
            whatsappButton = view.findViewById(R.id.btnWhatsapp)
            val playerView: PlayerView = view.findViewById(R.id.playerview)
        }

        /**
         * Rebinding replaces every listener, so each lambda holds the position and entry of the
         * latest bind only.
         */
        fun bind(position: Int, videoItem: VideoItem, itemClickListener: WatchListItemClickListener) {
            downloadButton.setOnClickListener { view -> onDownloadClick(itemClickListener, position, videoItem, view) }
            shareButton.setOnClickListener { view -> onShareClick(itemClickListener, position, videoItem, view) }
            whatsappButton.setOnClickListener { view -> onWhatsappClick(itemClickListener, position, videoItem, view) }
            instaButton.setOnClickListener { view -> onInstaClick(itemClickListener, position, videoItem, view) }
            facebookButton.setOnClickListener { view -> onFacebookClick(itemClickListener, position, videoItem, view) }
        }

        /**
         * This handler and the four below forward the tap unchanged. Per-button behaviour lives in
         * the listener, or would be added in these handlers.
         */
        private fun onDownloadClick(clickListener: WatchListItemClickListener, position: Int, videoItem: VideoItem, view: View) {
            clickListener.onItemClick(position, videoItem, view)
        }

        private fun onShareClick(clickListener: WatchListItemClickListener, position: Int, videoItem: VideoItem, view: View) {
            clickListener.onItemClick(position, videoItem, view)
        }

        private fun onWhatsappClick(clickListener: WatchListItemClickListener, position: Int, videoItem: VideoItem, view: View) {
            clickListener.onItemClick(position, videoItem, view)
        }

        private fun onInstaClick(clickListener: WatchListItemClickListener, position: Int, videoItem: VideoItem, view: View) {
            clickListener.onItemClick(position, videoItem, view)
        }

        private fun onFacebookClick(clickListener: WatchListItemClickListener, position: Int, videoItem: VideoItem, view: View) {
            clickListener.onItemClick(position, videoItem, view)
        }
    }
}
