package com.zenvatia.mahadevstatus.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.WatchGridAdapter
import videostatus.UtilsFile
import app.videostatus.VideoItem
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.zenvatia.mahadevstatus.R
import h7.r_2
import i7.j0_2
import java.io.File
import r5.g1_2
import r5.i1_2
import r5.j1_2
import r5.m_2
import r5.n_2
import r5.t1_2
import r5.v0_2
import r5.w1_2

class DetailActivity : e.b_2(), j1_2.a_2 {

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var adapter: WatchGridAdapter
    private var lastPlayer: t1_2? = null
    private var player: t1_2? = null
    private var playCount = 0
    var currentIndex = -1
    private var interstitialAd: u7.a_2? = null
    private lateinit var adRequest: l7.e_2
    private var adIndex = 0
    lateinit var context: Context
    private var downloadDialog: Dialog? = null
    private var countDownBar: ProgressBar? = null
    private var countDownText: TextView? = null
    lateinit var downloadingText: TextView
    /**
     * The helpers are kept static so the scanner callback can reach the share logic through an
     * explicit activity reference.
     */
    companion object StoragePermissionHelper {
        private var shareMessage = "Hi there, I'm using ${UtilsFile.appPrefix} Video Status - Short Music Video App. \n click to get it now :- \n \n Created By: https://play.google.com/store/apps/details?id=com.example.videoapp"

        @SuppressLint("WrongConstant")
        fun checkStoragePermission(activity: Activity): Boolean {
            // On API 23 and above the permission is requested at runtime. Returning false stops
            // the caller's action for this tap, and it only proceeds on a later tap once the
            // permission is granted. The request code is 1.
            if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The result arrives asynchronously through the activity's permission callback,
                // not through this return value.
                activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                return false
            }
            return true
        }

        private fun shareScannedFile(shareType: String, activity: DetailActivity, path: String?, uri: Uri?) {
            Log.i("ExternalStorage", "Scanned $path:")
            Log.i("ExternalStorage", "-> uri=$uri")

            if (shareType.equals("shareToAll", ignoreCase = true)) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.videoapp")
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.type = "video/*"
                activity.startActivity(Intent.createChooser(intent, "Share helo Video File"))
            } else if (shareType.equals("ShareWhatsapp", ignoreCase = true)) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.setPackage("com.whatsapp")
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.type = "video/*"
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity.context, "WhatsApp have not been installed.", Toast.LENGTH_LONG).show()
                }
            } else if (shareType.equals("ShareInsta", ignoreCase = true)) {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "video/*"
                share.putExtra(Intent.EXTRA_TEXT, shareMessage)
                share.putExtra(Intent.EXTRA_STREAM, uri)
                share.setPackage("com.instagram.android")
                val instaIntent = Intent("com.instagram.share.ADD_TO_STORY")
                instaIntent.setDataAndType(uri, "mp4")
                instaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                instaIntent.setPackage("com.instagram.android")
                // This grants read access to the named package directly, because that package is
                // reached through EXTRA_INITIAL_INTENTS rather than through the flag on the
                // chooser's own intent.
                activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val chooser = Intent.createChooser(share, "Share Video")
                try {
                    // The extra target is added to the chooser next to the normal send targets.
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(instaIntent))
                    activity.startActivity(chooser)
                } catch (e: java.lang.Exception) {
                    Toast.makeText(activity.context, "Instagram App is not installed", Toast.LENGTH_LONG).show()
                }
            } else if (shareType.equals("ShareFB", ignoreCase = true)) {
                val share = Intent(Intent.ACTION_SEND)
                share.putExtra(Intent.EXTRA_STREAM, uri)
                share.putExtra(Intent.EXTRA_TEXT, shareMessage)
                share.type = "video/*"
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The first resolved activity whose package name contains the target is used, and
                // the loop stops there. If nothing matches, nothing is started and no message is
                // shown.
                for (info in activity.packageManager.queryIntentActivities(share, 0)) {
                    if (info.activityInfo.packageName.toLowerCase().contains("com.facebook.katana")) {
                        share.setPackage(info.activityInfo.packageName)
                        try {
                            activity.startActivity(share)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(activity.context, "Facebook have not been installed.", Toast.LENGTH_LONG).show()
                        }
                        break
                    }
                }
            } else if (shareType.equals("save", ignoreCase = true)) {
                return
            }
        }
    }

    class DownloadStartListener internal constructor() : m4.f_2 {
        override fun a() {}
    }

    class DownloadCancelListener internal constructor() : m4.b_2

    fun removeOldDownload(s: String) {
        val timeStamp = System.currentTimeMillis()
        val imageFile = File(Environment.getExternalStorageDirectory().path + "/Download/" + UtilsFile.appName + "/" + fileNameOf(s) + timeStamp + ".mp4")
        if (imageFile.exists()) {
            imageFile.delete()
        }
        s.equals("save", ignoreCase = true)
    }

    private fun fileNameOf(title: String): String {
        // Slashes in a title would otherwise become extra path segments, so both kinds are
        // replaced. For example, "a/b" becomes "a_b".
        return title.replace('/', '_').replace('\\', '_')
    }

    class DownloadPauseListener internal constructor() : m4.d_2 {
        override fun onPause() {}
    }

    fun openSearch(view: View) {
        this.onBackPressed()
    }

    override fun c(b: Boolean) {}

    @SuppressLint("WrongConstant")
    override fun o(b: Boolean, i: Int) {
        // State 2 shows the spinner, and state 3 hides it once there is enough buffered data to
        // play.
        when (i) {
            // buffering
            2 -> {
                progressBar.visibility = View.VISIBLE
            }
            // ready
            3 -> {
                progressBar.visibility = View.GONE
            }
        }
    }

    override fun B(b: Boolean) {}

    override fun g() {}

    override fun q0(i: Int) {}

    override fun e(i: Int) {}

    override fun G(b: Boolean) {
        i1_2.c(this, b)
    }

    private fun loadInterstitialAd() {
        adRequest = l7.e_2.a_2().c()
        u7.a_2.a(this, UtilsFile.adRewardUnitId, adRequest, object : u7.b_2() {
            override fun a(adError: l7.j_2) {
                Log.e("GoogleInterstitial", adError.c())
                interstitialAd = null
            }

            override fun b(ad: u7.a_2) {
                Log.e("GoogleInterstitial", "Ad was loaded.")
                interstitialAd = ad
            }
        })
        if (interstitialAd != null) {
            this.interstitialAd!!.b(object : l7.i_2() {
                override fun a() {
                    Log.e("GoogleInterstitial", "Ad was dismissed.")
                }

                override fun d() {
                    Log.e("GoogleInterstitial", "Ad showed fullscreen content.")
                    interstitialAd = null
                }
            })
        }
    }

    @SuppressLint("WrongConstant")
    fun showVideoAt(position: Int) {
        // position must be a valid index into vData, and vData must be non-null.
        val video = UtilsFile.vData!![position]
        val layoutAdv = findViewById<RelativeLayout>(R.id.layoutAdv)
        val layoutData = findViewById<RelativeLayout>(R.id.layoutData)
        // entries of type 2 show the ad layout instead of a video
        if (video.index == 2) {
            layoutAdv.visibility = View.VISIBLE
            layoutData.visibility = View.GONE
            // adIndex steps from 0 up to wallpaperList.size and then wraps to 0. With a size of 3
            // it goes 1, 2, 3, 0.
            if (adIndex < UtilsFile.wallpaperList.size) {
                adIndex++
            } else {
                adIndex = 0
            }
        } else {
            layoutAdv.visibility = View.GONE
            layoutData.visibility = View.VISIBLE

            // A fresh player is built for every shown video. The previous one is reached only
            // through lastPlayer.
            player = n_2.a(context, DefaultTrackSelector())

            // Produces DataSource instances through which media data is loaded.
            val dataSourceFactory = r_2(
                context,
                j0_2.c0(context, "Mojgari")
            )

            // This is the MediaSource representing the media to be played.
            val videoSource = com.google.android.exoplayer2.source.f_2.b_2(dataSourceFactory).a(Uri.parse(video.author))
            player?.H0(videoSource)

            // repeat all
            player?.J(2)
            player?.q(this)
            val simpleExoPlayerView = findViewById<PlayerView>(R.id.playerview)
            simpleExoPlayerView.setPlayer(player)
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            // scale to fit
            player?.P0(1)
            val textView = findViewById<TextView>(R.id.category_name)
            // The text is cleared first so a null title leaves the view empty.
            textView.setText("")
            textView.setText(video.title?.trim())
            player?.C(true)
            // lastPlayer is what releasePlayer, onPause, onStop and onDestroy act on, so it must
            // point to the newest player.
            lastPlayer = player
            playCount++
        }
    }

    @SuppressLint("WrongConstant")
    fun scanSavedFile(url: String?, title: String, shareType: String) {
        val timeStamp = System.currentTimeMillis()
        val activity = this
        val videoFile = Environment.getExternalStorageDirectory().path + "/Download/" + UtilsFile.appName + "/" + fileNameOf(title) + timeStamp + ".mp4"
        val path = arrayOf(videoFile)
        // The share step runs only after the scanner reports the file, so the share intent gets
        // the scanned uri.
        MediaScannerConnection.scanFile(this, path, null) { scannedPath, uri -> shareScannedFile(shareType, activity, scannedPath, uri) }
    }

    fun showDownloadDialog(context: Context, cancel: Boolean, second: Boolean) {
        downloadDialog = Dialog(context)
        downloadDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        downloadDialog!!.setContentView(R.layout.download_dialog)
        downloadDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        downloadDialog!!.window!!.setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT)
        countDownBar = downloadDialog?.findViewById<ProgressBar>(R.id.progressCountDown)
        countDownText = downloadDialog?.findViewById<TextView>(R.id.tvCountDownDisplay)
        // The dialog layout must contain this view, or the non-null assertion throws.
        downloadingText = downloadDialog?.findViewById<TextView>(R.id.tvDownloading)!!

        // When cancel is false, touching outside the dialog does not close it.
        if (!cancel) {
            downloadDialog!!.setCanceledOnTouchOutside(false)

        }
        // When second is false, the back key does not close it either.
        if (!second) {
            downloadDialog!!.setCancelable(false)
        }
        downloadDialog!!.show()
    }

    fun updateDownloadProgress(progress: Int) {
        // Updates that arrive before the dialog is built are ignored. Both views are set together
        // in showDownloadDialog, so checking one covers both.
        if (countDownBar != null) {
            countDownBar!!.progress = progress
            countDownText!!.text = "$progress%"
        }
    }

    fun dismissDownloadDialog() {
        if (downloadDialog != null) {
            // cancel() both dismisses the dialog and triggers any cancel listener.
            downloadDialog!!.cancel()
        }
    }

    fun releasePlayer() {
        val player = lastPlayer

        // The listener is removed before release so the released player sends no more callbacks to
        // this activity.
        if (player != null) {
            player.E(this)
            player.J0()
        }
    }

    override fun onStop() {
        super.onStop()
        // Playback is paused rather than released, so the same player can continue.
        lastPlayer?.C(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released when the activity is destroyed.
        lastPlayer?.J0()
    }

    override fun onPause() {
        super.onPause()
        lastPlayer?.C(false)
    }

    @SuppressLint("WrongConstant")
    fun startDownload(url: String?, title: String, shareType: String) {
        val timeStamp = System.currentTimeMillis()
        val showroom = File(Uri.parse(Environment.getExternalStorageDirectory().path + "/Download/" + UtilsFile.appName + "/" + fileNameOf(title) + timeStamp + ".mp4").path)
        // If the file already exists, it is shared again instead of being downloaded twice.
        if (showroom.exists()) {
            Toast.makeText(this, "AllReady Save Into Gallery", Toast.LENGTH_SHORT).show()
            scanSavedFile(url, title, shareType)
            return
        }

        // The dialog is shown before the download starts so progress updates have views to write
        // into.
        showDownloadDialog(this, false, false)
        val config = m4.h_2.f()
            .c(30000)
            .b(30000)
            .a()

        // The downloader is configured with the application context, so it does not hold on to the
        // activity.
        m4.g_2.c(applicationContext, config)
        m4.g_2.b(url, Environment.getExternalStorageDirectory().path + "/Download/" + UtilsFile.appName + "/", fileNameOf(title) + timeStamp + ".mp4")
            .a()
            .F(DownloadStartListener())
            .D(DownloadPauseListener())
            .C(DownloadCancelListener())
            .E(object : m4.e_2 {
                override fun a(progress: m4.j_2) {
                    downloadingText.text = "Downloading..."
                    // Progress is multiplied by 100 before dividing so the integer result keeps
                    // its precision. For example, 5,000,000 of 20,000,000 gives 25, shown as
                    // "25%".
                    val progressPer = (progress.h * 100 / progress.i).toInt()
                    updateDownloadProgress(progressPer)
                }
            })
            .K(object : m4.c_2 {
                // On success the dialog is closed first, then the file is scanned so it appears in
                // the gallery and can be shared.
                override fun b() {
                    dismissDownloadDialog()
                    Toast.makeText(context, "Video Download Successfully", Toast.LENGTH_SHORT).show()
                    scanSavedFile(url, title, shareType)
                }

                // On failure a file is removed before the dialog closes, so a broken partial file
                // is not left in the download folder.
                override fun a(error: m4.a_2) {
                    removeOldDownload(title)
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
                    dismissDownloadDialog()
                }
            })
    }

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        this.context = this
        val i = intent
        val position = i.getIntExtra("position", 0)
        progressBar = findViewById<ProgressBar>(R.id.p_bar)
        recyclerView = findViewById<RecyclerView>(R.id.recylerview)
        val managerCurrent = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = managerCurrent
        recyclerView.setHasFixedSize(false)
        androidx.recyclerview.widget.j_2().b(recyclerView)

        val activity = context as DetailActivity
        adapter = WatchGridAdapter(activity, UtilsFile.vData, (object : WatchGridAdapter.WatchItemClickListener {
            override fun onItemClick(position: Int, item: VideoItem?, view: View?) {


                when (view?.id) {
                    R.id.btnWhatsapp -> {
                        // onPause is called directly to stop the current video before the download
                        // dialog appears.
                        this@DetailActivity.onPause()
                        if (DetailActivity.checkStoragePermission(context as DetailActivity)) {
                            // A download starts only when both the item and its title are
                            // non-null. The author field is passed as the url.
                            item?.let { detail ->
                                item?.title?.let {
                                    startDownload(
                                        detail.author, it,
                                        "ShareWhatsapp"
                                    )
                                }
                            }
                        }
                    }
                    R.id.btnShare -> {
                        this@DetailActivity.onPause()
                        if (DetailActivity.checkStoragePermission(context as DetailActivity)) {
                            item?.let { detail ->
                                item?.title?.let {
                                    startDownload(
                                        detail.author, it,
                                        "shareToAll"
                                    )
                                }
                            }
                        }
                    }
                    R.id.btnDownload -> {
                        this@DetailActivity.onPause()
                        if (DetailActivity.checkStoragePermission(context as DetailActivity)) {
                            item?.let { detail ->
                                item?.title?.let {
                                    startDownload(
                                        detail.author, it,
                                        "save"
                                    )
                                }
                            }
                        }
                    }
                    R.id.btnFacebook -> {
                        this@DetailActivity.onPause()
                        if (DetailActivity.checkStoragePermission(context as DetailActivity)) {
                            item?.let { detail ->
                                item?.title?.let {
                                    startDownload(
                                        detail.author, it,
                                        "ShareFB"
                                    )
                                }
                            }
                        }
                    }

                    R.id.btnInsta -> {
                        this@DetailActivity.onPause()
                        if (DetailActivity.checkStoragePermission(context as DetailActivity)) {
                            item?.let { detail ->
                                item?.title?.let {
                                    startDownload(
                                        detail.author, it,
                                        "ShareInsta"
                                    )
                                }
                            }
                        }
                    }
                }


            }
        }))
        // Stable ids require the adapter to return a fixed id for each item.
        adapter.setHasStableIds(true)
        recyclerView.setAdapter(adapter)

        // Pages are loaded only from this scroll callback, not from onCreate directly.
        recyclerView.k(object : RecyclerView.u_2() {
            override fun b(rv: RecyclerView, dx: Int, dy: Int) {
                super.b(rv, dx, dy)

                // one page per item: the visible index follows from the scroll offset
                val newPosition = rv.computeVerticalScrollOffset() / rv.getHeight()

                // The index only changes on a page boundary, so the old player is released before
                // a new one is built. This keeps a single video playing at a time.
                if (newPosition != currentIndex) {
                    currentIndex = newPosition
                    releasePlayer()
                    showVideoAt(currentIndex)
                }
            }
        })
        // Scrolling to the requested position triggers the scroll callback, which loads the first
        // video. Without an extra in the intent, the position defaults to 0.
        recyclerView.i1(position)
        loadInterstitialAd()
    }

    override fun I(error: m_2) {
        i1_2.l(this, error)
    }

    override fun L(playWhenReady: Boolean, playbackState: Int) {
        i1_2.h(this, playWhenReady, playbackState)
    }

    override fun M(timeline: w1_2, manifest: Any?, reason: Int) {
        i1_2.t(this, timeline, manifest, reason)
    }

    override fun O(b: Boolean) {
        i1_2.b(this, b)
    }

    override fun Q(trackGroups: TrackGroupArray, trackSelections: e7.h_2) {
        i1_2.u(this, trackGroups, trackSelections)
    }

    override fun S(b: Boolean) {
        i1_2.e(this, b)
    }

    override fun k(parameters: g1_2) {
        i1_2.i(this, parameters)
    }

    override fun q(i: Int) {
        i1_2.k(this, i)
    }

    override fun r(timeline: w1_2, reason: Int) {
        i1_2.s(this, timeline, reason)
    }

    override fun v(b: Boolean) {
        i1_2.d(this, b)
    }

    override fun x(i: Int) {
        i1_2.j(this, i)
    }

    override fun y(exoPlayer: j1_2, events: j1_2.b_2) {
        i1_2.a(this, exoPlayer, events)
    }

    override fun z(mediaItem: v0_2?, reason: Int) {
        i1_2.g(this, mediaItem, reason)
    }
}
