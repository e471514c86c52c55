/*
 * Shows VideoItem entries as full-size rows from item_watch_layout, each with download, share,
 * WhatsApp, Instagram and Facebook buttons. onBindViewHolder hands each row its position and
 * entry, and bind wires every button to the same WatchItemClickListener call. The only thing that
 * differs between the five actions is the button view passed along. Rows are marked non-recyclable
 * after binding, and any exception during binding is logged rather than thrown.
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

class WatchGridAdapter(
    context: Context,
    private val items: ArrayList<VideoItem>,
    private val listener: WatchItemClickListener
) : RecyclerView.Adapter<WatchGridAdapter.WatchGridViewHolder>() {
    /**
     * A single callback for all five buttons of a row. It receives the row's position, its entry
     * and the clicked button view.
     */
    interface WatchItemClickListener {
        fun onItemClick(position: Int, videoItem: VideoItem?, view: View?)
    }

    override fun onBindViewHolder(holder: WatchGridViewHolder, position: Int) {
        try {
            holder.bind(position, items[position], listener)
            // With recycling off, RecyclerView does not hand this holder to another position, so
            // new positions get freshly created holders.
            holder.setIsRecyclable(false)
        } catch (e: Exception) {
            // Any failure in bind or in reading the list, such as an index out of range, is only
            // logged, and the row stays as inflated.
            Log.e("error", e.message!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchGridViewHolder {
        // Inflated with no parent, so the layout's own root params are not applied, and the lines
        // below set them explicitly.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_watch_layout, null)
        // MATCH_PARENT in both directions, so every row fills the list's full width and
        // height.
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return WatchGridViewHolder(root)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class WatchGridViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each button is looked up once per holder in init, by its id in item_watch_layout, not
         * again on each bind.
         */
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
         * Called on each bind. Setting the listeners again replaces those from any earlier bind,
         * so the lambdas carry the latest position and entry.
         */
        fun bind(position: Int, videoItem: VideoItem, itemClickListener: WatchItemClickListener) {
            downloadButton.setOnClickListener { view: View ->
                onDownloadClick(
                    itemClickListener,
                    position,
                    videoItem,
                    view
                )
            }
            shareButton.setOnClickListener { view: View ->
                onShareClick(
                    itemClickListener,
                    position,
                    videoItem,
                    view
                )
            }
            whatsappButton.setOnClickListener { view: View ->
                onWhatsappClick(
                    itemClickListener,
                    position,
                    videoItem,
                    view
                )
            }
            instaButton.setOnClickListener { view: View ->
                onInstaClick(
                    itemClickListener,
                    position,
                    videoItem,
                    view
                )
            }
            facebookButton.setOnClickListener { view: View ->
                onFacebookClick(
                    itemClickListener,
                    position,
                    videoItem,
                    view
                )
            }
        }

        /**
         * Like the four handlers after it, this forwards the tap unchanged. To give one button its
         * own behaviour, edit its handler here, since bind only routes clicks.
         */
        private fun onDownloadClick(
            clickListener: WatchItemClickListener,
            position: Int,
            videoItem: VideoItem,
            view: View
        ) {
            clickListener.onItemClick(position, videoItem, view)
        }

        private fun onShareClick(
            clickListener: WatchItemClickListener,
            position: Int,
            videoItem: VideoItem,
            view: View
        ) {
            clickListener.onItemClick(position, videoItem, view)
        }

        private fun onWhatsappClick(
            clickListener: WatchItemClickListener,
            position: Int,
            videoItem: VideoItem,
            view: View
        ) {
            clickListener.onItemClick(position, videoItem, view)
        }

        private fun onInstaClick(
            clickListener: WatchItemClickListener,
            position: Int,
            videoItem: VideoItem,
            view: View
        ) {
            clickListener.onItemClick(position, videoItem, view)
        }

        private fun onFacebookClick(
            clickListener: WatchItemClickListener,
            position: Int,
            videoItem: VideoItem,
            view: View
        ) {
            clickListener.onItemClick(position, videoItem, view)
        }
    }
}
