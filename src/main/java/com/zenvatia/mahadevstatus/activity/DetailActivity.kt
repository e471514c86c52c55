/*
 * Shows a vertical, snapping list of short videos, plays the one on screen, and downloads a video
 * so it can be shared or kept. When the scroll index changes, releasePlayer frees the previous
 * player and showVideoAt builds a new one bound to the single PlayerView, tracked in lastPlayer so
 * the lifecycle methods can pause or release it. A share button runs checkStoragePermission and
 * then startDownload, which shows a progress dialog, writes the file under the Download folder
 * and, once done, runs scanSavedFile. The media scanner's callback passes the indexed file's Uri
 * to shareScannedFile, which branches on the shareType string carried along from the button.
 */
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
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.WatchGridAdapter
import app.videostatus.AppConfig
import app.videostatus.VideoItem
import com.google.android.exoplayer2.C
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.downloader.Progress
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zenvatia.mahadevstatus.R
import java.io.File

/**
 * Acts as its own Player.Listener, so every player built in showVideoAt reports buffering changes
 * back here to drive the progress bar.
 */
class DetailActivity : AppCompatActivity(), Player.Listener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var adapter: WatchGridAdapter
    /**
     * After showVideoAt this points at the same instance as player; releasePlayer and the
     * lifecycle methods act on it.
     */
    private var lastPlayer: SimpleExoPlayer? = null
    private var player: SimpleExoPlayer? = null
    /**
     * Counts the non-ad pages that built a player; nothing shown here reads it.
     */
    private var playCount = 0
    var currentIndex = -1
    private var interstitialAd: InterstitialAd? = null
    private lateinit var adRequest: AdRequest
    /**
     * Moves through 0..wallpaperList.size inclusive before wrapping: with a size of 3, successive
     * ad pages give 1, 2, 3, then 0.
     */
    private var adIndex = 0
    lateinit var context: Context
    /**
     * Rebuilt on every showDownloadDialog call; the count-down views below belong to the most
     * recent dialog.
     */
    private var downloadDialog: Dialog? = null
    private var countDownBar: ProgressBar? = null
    private var countDownText: TextView? = null
    lateinit var downloadingText: TextView
    // one file name per download: startDownload takes the time once, scan and delete reuse it
    private var timeStamp = 0L
    // the pages: the latest list, or the search results when SearchActivity opens this screen
    private var videos = AppConfig.videoList
    /**
     * Holds the permission check and the share dispatch, so both can be reached through the class
     * name and need no instance of it.
     */
    companion object StoragePermissionHelper {
        /**
         * Goes out as EXTRA_TEXT in the three app-specific share branches; the "shareToAll" branch
         * sends a plain store link instead.
         */
        private var shareMessage = "Hi there, I'm using ${AppConfig.appPrefix} Video Status - Short Music Video App. \n click to get it now :- \n \n Created By: https://play.google.com/store/apps/details?id=com.example.videoapp"

        @SuppressLint("WrongConstant")
        fun checkStoragePermission(activity: Activity): Boolean {
            // Asks at runtime only on API 23 and up, with request code 1; older versions grant
            // storage at install time and return true at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                // A false result makes the click handlers skip startDownload for this tap.
                return false
            }
            return true
        }

        /**
         * Called from the media scanner's completion callback with the path and content Uri it
         * produced for the downloaded file.
         */
        private fun shareScannedFile(shareType: String, activity: DetailActivity, path: String?, uri: Uri?) {
            Log.i("ExternalStorage", "Scanned $path:")
            Log.i("ExternalStorage", "-> uri=$uri")

            // The shareType strings are matched ignoring case; a value matching no branch does
            // nothing.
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
                // Grants that package read access to the content Uri before the chooser opens.
                activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val chooser = Intent.createChooser(share, "Share Video")
                try {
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

    /**
     * Empty callback; the UI is driven only by the progress and completion listeners given in
     * startDownload.
     */
    class DownloadStartListener internal constructor() : OnStartOrResumeListener {
        override fun onStartOrResume() {}
    }

    /**
     * Empty cancel callback, passed to the request builder alongside the others.
     */
    class DownloadCancelListener internal constructor() : OnCancelListener { override fun onCancel() {} }

    /**
     * Deletes the partial file after a failed download, rebuilding its name from the title and the
     * current timeStamp.
     */
    fun removeOldDownload(title: String) {
        val videoFile = File(Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appName + "/" + fileNameOf(title) + timeStamp + ".mp4")
        if (videoFile.exists()) {
            videoFile.delete()
        }
        title.equals("save", ignoreCase = true)
    }

    /**
     * Turns both slash kinds into underscores so the title cannot add directories: title "a/b"
     * with timeStamp 12345 gives the file a_b12345.mp4.
     */
    private fun fileNameOf(title: String): String {
        return title.replace('/', '_').replace('\\', '_')
    }

    /**
     * Empty pause callback.
     */
    class DownloadPauseListener internal constructor() : OnPauseListener {
        override fun onPause() {}
    }

    /**
     * Takes a View so it can be used as a click handler; it only goes back to the previous screen.
     */
    fun openSearch(view: View) {
        this.onBackPressed()
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    /**
     * Shows the spinner while buffering and hides it once ready; idle and ended states leave it as
     * it was.
     */
    @SuppressLint("WrongConstant")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // buffering
            Player.STATE_BUFFERING -> {
                progressBar.visibility = View.VISIBLE
            }
            // ready
            Player.STATE_READY -> {
                progressBar.visibility = View.GONE
            }
        }
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    /**
     * Each call builds a new request and starts an asynchronous load using
     * AppConfig.adRewardUnitId.
     */
    private fun loadInterstitialAd() {
        adRequest = AdRequest.Builder().build()
        // The load reports through these callbacks: success stores the ad, failure clears the
        // field.
        InterstitialAd.load(this, AppConfig.adRewardUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("GoogleInterstitial", adError.message)
                interstitialAd = null
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                Log.e("GoogleInterstitial", "Ad was loaded.")
                interstitialAd = ad
            }
        })
        // Attaches callbacks only to an ad already held when this line runs.
        if (interstitialAd != null) {
            this.interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.e("GoogleInterstitial", "Ad was dismissed.")
                }

                // Clears the field once the ad is on screen, so the same ad is not shown a second
                // time.
                override fun onAdShowedFullScreenContent() {
                    Log.e("GoogleInterstitial", "Ad showed fullscreen content.")
                    interstitialAd = null
                }
            })
        }
    }

    /**
     * Ad entries only swap layouts; video entries get a new player each time, so the caller must
     * release the old one first, as the scroll listener does.
     */
    @SuppressLint("WrongConstant")
    fun showVideoAt(position: Int) {
        // position must be a valid index into videos.
        val video = videos[position]
        val layoutAdv = findViewById<RelativeLayout>(R.id.layoutAdv)
        val layoutData = findViewById<RelativeLayout>(R.id.layoutData)
        // entries of type 2 show the ad layout instead of a video
        if (video.itemType == 2) {
            layoutAdv.visibility = View.VISIBLE
            layoutData.visibility = View.GONE
            // Advances the ad counter, wrapping to zero after it reaches the list size.
            if (adIndex < AppConfig.wallpaperList.size) {
                adIndex++
            } else {
                adIndex = 0
            }
        } else {
            layoutAdv.visibility = View.GONE
            layoutData.visibility = View.VISIBLE

            // A new player per page: the previous one is released by releasePlayer before this
            // call, not reused.
            player = SimpleExoPlayer.Builder(context).setTrackSelector(DefaultTrackSelector(context)).build()

            // Produces DataSource instances through which media data is loaded.
            val dataSourceFactory = DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, "Mojgari")
            )

            // This is the MediaSource representing the media to be played.
            val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(video.videoUrl)))
            // Prepares the progressive stream from video.videoUrl; with playWhenReady set below,
            // playback starts as soon as enough is buffered.
            player?.setMediaSource(videoSource); player?.prepare()

            // repeat all
            player?.setRepeatMode(Player.REPEAT_MODE_ALL)
            // Registers this activity so onPlayerStateChanged can toggle the buffering spinner for
            // this player.
            player?.addListener(this)
            val playerView = findViewById<PlayerView>(R.id.playerview)
            playerView.setPlayer(player)
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
            // scale to fit
            player?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            val textView = findViewById<TextView>(R.id.category_name)
            textView.setText("")
            textView.setText(video.title?.trim())
            player?.setPlayWhenReady(true)
            // Records the player so releasePlayer, onPause, onStop and onDestroy can reach it
            // after the next page change.
            lastPlayer = player
            playCount++
        }
    }

    /**
     * Rebuilds the same path startDownload wrote to, so it must run before timeStamp changes; url
     * is accepted but not used here.
     */
    @SuppressLint("WrongConstant")
    fun scanSavedFile(url: String?, title: String, shareType: String) {
        val activity = this
        val videoFile = Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appName + "/" + fileNameOf(title) + timeStamp + ".mp4"
        val path = arrayOf(videoFile)
        // Asks the media scanner to index the file; its completion callback carries the content
        // Uri on to the share step.
        MediaScannerConnection.scanFile(this, path, null) { scannedPath, uri -> shareScannedFile(shareType, activity, scannedPath, uri) }
    }

    /**
     * cancel false stops taps outside from closing the dialog; second false also blocks the back
     * key, so the dialog stays until dismissDownloadDialog.
     */
    fun showDownloadDialog(context: Context, cancel: Boolean, second: Boolean) {
        downloadDialog = Dialog(context)
        downloadDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        downloadDialog!!.setContentView(R.layout.download_dialog)
        downloadDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Width is a fixed 900 pixels, not density-scaled; height wraps the content.
        downloadDialog!!.window!!.setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT)
        countDownBar = downloadDialog?.findViewById<ProgressBar>(R.id.progressCountDown)
        countDownText = downloadDialog?.findViewById<TextView>(R.id.tvCountDownDisplay)
        // Throws if the dialog layout lacks this view, because of the non-null assertion.
        downloadingText = downloadDialog?.findViewById<TextView>(R.id.tvDownloading)!!

        if (!cancel) {
            downloadDialog!!.setCanceledOnTouchOutside(false)

        }
        if (!second) {
            downloadDialog!!.setCancelable(false)
        }
        downloadDialog!!.show()
    }

    /**
     * Does nothing until a dialog has been built, since the bar is null before the first
     * showDownloadDialog.
     */
    fun updateDownloadProgress(progress: Int) {
        if (countDownBar != null) {
            countDownBar!!.progress = progress
            countDownText!!.text = "$progress%"
        }
    }

    /**
     * Uses cancel rather than dismiss; it is a no-op if no dialog was ever shown.
     */
    fun dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog!!.cancel()
        }
    }

    /**
     * Removes the listener before releasing so the old player's events stop reaching the spinner.
     */
    fun releasePlayer() {
        val player = lastPlayer

        if (player != null) {
            player.removeListener(this)
            player.release()
        }
    }

    /**
     * Pauses without releasing; the player keeps its media and position.
     */
    override fun onStop() {
        super.onStop()
        lastPlayer?.setPlayWhenReady(false)
    }

    /**
     * Frees the last player's decoders and network resources when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        lastPlayer?.release()
    }

    /**
     * Same pause as onStop; the share buttons also call this directly to stop playback before a
     * download.
     */
    override fun onPause() {
        super.onPause()
        lastPlayer?.setPlayWhenReady(false)
    }

    /**
     * Sets timeStamp first, because every later step (path, dialog result, scan, cleanup) rebuilds
     * the file name from it.
     */
    @SuppressLint("WrongConstant")
    fun startDownload(url: String?, title: String, shareType: String) {
        timeStamp = System.currentTimeMillis()
        // A freshly taken timeStamp is part of the name, so this branch is reached only if a file
        // with that exact name already exists.
        val videoFile = File(Uri.parse(Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appName + "/" + fileNameOf(title) + timeStamp + ".mp4").path)
        if (videoFile.exists()) {
            Toast.makeText(this, "AllReady Save Into Gallery", Toast.LENGTH_SHORT).show()
            scanSavedFile(url, title, shareType)
            return
        }

        // Both flags false: the dialog cannot be closed by touch or back until the download ends.
        showDownloadDialog(this, false, false)
        val config = PRDownloaderConfig.newBuilder()
            .setReadTimeout(30000)
            .setConnectTimeout(30000)
            .build()

        // Re-initialises the downloader on each call with 30-second read and connect timeouts.
        PRDownloader.initialize(applicationContext, config)
        PRDownloader.download(url, Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appName + "/", fileNameOf(title) + timeStamp + ".mp4")
            .build()
            .setOnStartOrResumeListener(DownloadStartListener())
            .setOnPauseListener(DownloadPauseListener())
            .setOnCancelListener(DownloadCancelListener())
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {
                    downloadingText.text = "Downloading..."
                    // Progress is multiplied by 100 before dividing so the integer result keeps
                    // its precision. For example, 5,000,000 of 20,000,000 gives 25, shown as
                    // "25%". An unknown total (no content length) shows 0%.
                    val progressPer = if (progress.totalBytes > 0) (progress.currentBytes * 100 / progress.totalBytes).toInt() else 0
                    updateDownloadProgress(progressPer)
                }
            })
            .start(object : OnDownloadListener {
                // On success the dialog closes and the scan, then the share chosen by shareType,
                // follows.
                override fun onDownloadComplete() {
                    dismissDownloadDialog()
                    Toast.makeText(context, "Video Download Successfully", Toast.LENGTH_SHORT).show()
                    scanSavedFile(url, title, shareType)
                }

                // On failure the partial file is removed before the dialog closes.
                override fun onError(error: com.downloader.Error) {
                    removeOldDownload(title)
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
                    dismissDownloadDialog()
                }
            })
    }

    /**
     * Reads the start position and the source list from the intent, then sets up
     * one-screen-per-item paging.
     */
    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        this.context = this
        // Defaults to the first item when no position extra is given.
        val position = intent.getIntExtra("position", 0)
        // With the search flag, the pages come from the search results instead of the main list.
        if (intent.getBooleanExtra("search", false)) videos = SearchActivity.results
        progressBar = findViewById<ProgressBar>(R.id.p_bar)
        recyclerView = findViewById<RecyclerView>(R.id.recylerview)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(false)
        // Snaps each fling to one whole item, so the scroll offset divided by the height gives a
        // whole index.
        androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(recyclerView)

        // Each share button pauses playback, checks storage permission, then downloads with its
        // own shareType string.
        adapter = WatchGridAdapter(this, videos, (object : WatchGridAdapter.WatchItemClickListener {
            override fun onItemClick(position: Int, item: VideoItem?, view: View?) {


                when (view?.id) {
                    R.id.btnWhatsapp -> {
                        this@DetailActivity.onPause()
                        if (DetailActivity.checkStoragePermission(this@DetailActivity)) {
                            // A download starts only when both the item and its title are
                            // non-null. The videoUrl field is passed as the url.
                            item?.let { detail ->
                                item?.title?.let {
                                    startDownload(
                                        detail.videoUrl, it,
                                        "ShareWhatsapp"
                                    )
                                }
                            }
                        }
                    }
                    R.id.btnShare -> {
                        this@DetailActivity.onPause()
                        if (DetailActivity.checkStoragePermission(this@DetailActivity)) {
                            item?.let { detail ->
                                item?.title?.let {
                                    startDownload(
                                        detail.videoUrl, it,
                                        "shareToAll"
                                    )
                                }
                            }
                        }
                    }
                    R.id.btnDownload -> {
                        this@DetailActivity.onPause()
                        if (DetailActivity.checkStoragePermission(this@DetailActivity)) {
                            item?.let { detail ->
                                item?.title?.let {
                                    startDownload(
                                        detail.videoUrl, it,
                                        "save"
                                    )
                                }
                            }
                        }
                    }
                    R.id.btnFacebook -> {
                        this@DetailActivity.onPause()
                        if (DetailActivity.checkStoragePermission(this@DetailActivity)) {
                            item?.let { detail ->
                                item?.title?.let {
                                    startDownload(
                                        detail.videoUrl, it,
                                        "ShareFB"
                                    )
                                }
                            }
                        }
                    }

                    R.id.btnInsta -> {
                        this@DetailActivity.onPause()
                        if (DetailActivity.checkStoragePermission(this@DetailActivity)) {
                            item?.let { detail ->
                                item?.title?.let {
                                    startDownload(
                                        detail.videoUrl, it,
                                        "ShareInsta"
                                    )
                                }
                            }
                        }
                    }
                }


            }
        }))
        // Must come before setAdapter: RecyclerView rejects changing stable ids once an adapter
        // has observers.
        adapter.setHasStableIds(true)
        recyclerView.setAdapter(adapter)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)

                // one page per item: the visible index follows from the scroll offset
                val newPosition = rv.computeVerticalScrollOffset() / rv.getHeight()

                // currentIndex starts at -1, so the first callback always loads a player; with a
                // height of 2000 and an offset of 4100 the index is 2, and it stays 2 until the
                // offset reaches 6000.
                if (newPosition != currentIndex) {
                    currentIndex = newPosition
                    releasePlayer()
                    showVideoAt(currentIndex)
                }
            }
        })
        // Jumps to the requested item; the scroll listener then picks up the new index and starts
        // its video.
        recyclerView.scrollToPosition(position)
        // Starts loading an interstitial ad once the list is set up; nothing here shows it.
        loadInterstitialAd()
    }

    /**
     * Errors only reach the default handler, so the spinner keeps whatever state the last
     * buffering event left.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, playbackState)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    override fun onPlaybackParametersChanged(parameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(parameters)
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
    }

    /**
     * Like the overrides above, this passes straight through to the interface's default.
     */
    override fun onEvents(exoPlayer: Player, events: Player.Events) {
        super.onEvents(exoPlayer, events)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
    }
}
