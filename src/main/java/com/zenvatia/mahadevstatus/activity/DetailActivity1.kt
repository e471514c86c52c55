/*
 * Shows a vertically paged list of short videos in which the page in view plays in its own player,
 * and lets the user save or share a video by downloading it first. Scrolling works out the page
 * index, releases the previous player and calls playItem, which builds a new player for video
 * pages or shows the advert layout for itemType 2. Each share or save button pauses playback,
 * checks the storage permission and runs downloadVideo. When the download completes, scanAndShare
 * runs, and the media scanner's callback sends the file's uri to the chosen target. The download,
 * its scan and its delete all rebuild the file name from one shared millisecond field, so they
 * must run in that order without a second download starting in between.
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
import android.content.pm.ResolveInfo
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

import app.adapters.WatchListAdapter
import app.videostatus.AppConfig
import app.videostatus.VideoItem

import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.downloader.Progress
import com.google.android.exoplayer2.C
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
import com.zenvatia.mahadevstatus.R

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import com.google.android.exoplayer2.util.Util

import java.io.File

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import com.downloader.OnCancelListener
import com.downloader.OnPauseListener
import com.downloader.OnStartOrResumeListener

/**
 * Registers itself as the listener on every player it builds, so buffering changes on the current
 * player drive the progress bar.
 */
class DetailActivity1 : AppCompatActivity(), Player.Listener {
    /**
     * Set to this in onCreate. playItem and the download toasts read it, and playItem uses it with
     * !!.
     */
    var context: Context? = null
        private set
    private var recyclerView: RecyclerView? = null
    private var adapter: WatchListAdapter? = null
    private var progressBar: ProgressBar? = null
    /**
     * The player that releasePlayer, onPause, onStop and onDestroy act on. It is set only at the
     * end of playItem for video pages.
     */
    private var lastPlayer: SimpleExoPlayer? = null
    private var currentPlayer: SimpleExoPlayer? = null
    /**
     * Counts the video pages started by playItem. Advert pages do not add to it.
     */
    private var playCount = 0
    private var interstitialAd: InterstitialAd? = null
    private var adRequest: AdRequest? = null
    /**
     * Cycles from 0 up to wallpaperList.size inclusive. With a size of 3, it goes 0, 1, 2, 3 and
     * then back to 0 on the next advert page.
     */
    private var advIndex = 0
    /**
     * Starting at -1 means the first scroll callback, at offset 0, differs from it and starts
     * playback of page 0.
     */
    var currentPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        context = this
        // The index to open at. It defaults to 0 when the caller sends no "position" extra.
        val startPosition = intent.getIntExtra("position", 0)
        progressBar = findViewById<ProgressBar>(R.id.p_bar)
        recyclerView = findViewById<RecyclerView>(R.id.recylerview)
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = linearLayoutManager
        recyclerView!!.setHasFixedSize(false)
        // Snapping makes each fling settle on exactly one page, and the scroll listener's page
        // arithmetic depends on that.
        androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(recyclerView)
        adapter = WatchListAdapter(
                this,
                AppConfig.randomVideoList,
                object : WatchListAdapter.WatchListItemClickListener {
                    @SuppressLint("WrongConstant")
                    override fun onItemClick(
                            position: Int,
                            videoItem: VideoItem?,
                            view: View?,

                            ) {
                        // All five branches differ only in the share type string. onMediaScanned
                        // later matches that string without regard to case. A null title makes the
                        // tap do nothing.
                        when (view?.id) {

                            R.id.btnShare -> {
                                // Calls the activity's own onPause, which stops lastPlayer before
                                // the download dialog appears.
                                onPause()
                                // When the permission is missing, checkStoragePermission asks for
                                // it and returns false, so the user has to tap again after
                                // granting it.
                                if (Companion.checkStoragePermission(this@DetailActivity1) && videoItem != null) {
                                    videoItem.title?.let { downloadVideo(videoItem.videoUrl, it, "shareToAll") }
                                }
                            }
                            R.id.btnWhatsapp -> {
                                onPause()
                                if (Companion.checkStoragePermission(this@DetailActivity1) && videoItem != null) {
                                    videoItem.title?.let { downloadVideo(videoItem.videoUrl, it, "ShareWhatsapp") }
                                }
                            }

                            R.id.btnInsta -> {
                                onPause()
                                if (Companion.checkStoragePermission(this@DetailActivity1) && videoItem != null) {
                                    videoItem.title?.let { downloadVideo(videoItem.videoUrl, it, "ShareInsta") }
                                }
                            }
                            R.id.btnFacebook -> {
                                onPause()
                                if (Companion.checkStoragePermission(this@DetailActivity1) && videoItem != null) {
                                    videoItem.title?.let { downloadVideo(videoItem.videoUrl, it, "ShareFB") }
                                }
                            }
                            // "save" reaches the empty branch of onMediaScanned, so the file is
                            // only downloaded and scanned.
                            R.id.btnDownload -> {
                                onPause()
                                if (Companion.checkStoragePermission(this@DetailActivity1) && videoItem != null) {
                                    videoItem.title?.let { downloadVideo(videoItem.videoUrl, it, "save") }
                                }
                            }
                        }
                    }

                })
        adapter!!.setHasStableIds(true)
        recyclerView!!.adapter = adapter
        // Drives playback. Each time the page index changes, the old player is released before the
        // new page's player is built.
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Index of the full-height page currently in view
                val newPosition = recyclerView.computeVerticalScrollOffset() / recyclerView.height
                // Integer division floors the offset. With a height of 2000 and an offset of 4100,
                // the index is 2, and it stays 2 until the offset reaches 6000.
                if (newPosition != currentPosition) {
                    currentPosition = newPosition
                    releasePlayer()
                    playItem(currentPosition)
                }
            }
        })
        // No direct playItem call is made here. Playback begins once the scroll listener sees the
        // new offset.
        recyclerView!!.scrollToPosition(startPosition)
        loadInterstitialAd()
    }

    @SuppressLint("WrongConstant")
    fun playItem(position: Int) {
        // This assumes randomVideoList is not null and that position is a valid index. A scroll offset past the
        // last page would throw here.
        val videoItem = AppConfig.randomVideoList!![position]
        // Items with itemType 2 show the advert layout instead of the player, so no player is created
        // for them and lastPlayer keeps its earlier value.
        if (videoItem.itemType == 2) {
            // Both layouts are looked up on the activity, not on a list row, so the toggle acts on
            // whichever matching views findViewById returns.
            val layoutAdv = findViewById<RelativeLayout>(R.id.layoutAdv)
            val layoutData = findViewById<RelativeLayout>(R.id.layoutData)
            layoutAdv.visibility = View.VISIBLE
            layoutData.visibility = View.GONE
            // advIndex only moves here and is not read elsewhere in this class.
            if (advIndex < AppConfig.wallpaperList.size) {
                advIndex++
            } else {
                advIndex = 0
            }
        } else {
            val layoutAdv = findViewById<RelativeLayout>(R.id.layoutAdv)
            val layoutData = findViewById<RelativeLayout>(R.id.layoutData)
            layoutAdv.visibility = View.GONE
            layoutData.visibility = View.VISIBLE
            // Each video page gets a fresh player. The one before it was released by releasePlayer
            // in the scroll listener.
            val newPlayer = SimpleExoPlayer.Builder(context!!).setTrackSelector(DefaultTrackSelector(context!!)).build()
            currentPlayer = newPlayer
            if (newPlayer != null) {
                val userAgent = Util.getUserAgent(context!!, "Mojgari")
                // Builds a progressive source straight from the item's URL. prepare starts
                // loading, but playback waits for setPlayWhenReady.
                newPlayer.setMediaSource(ProgressiveMediaSource.Factory(DefaultDataSourceFactory(context!!, userAgent)).createMediaSource(MediaItem.fromUri(Uri.parse(videoItem.videoUrl)))); newPlayer.prepare()
            }
            // Repeat-all on a single item loops the one video.
            currentPlayer?.setRepeatMode(Player.REPEAT_MODE_ALL)
            // This listener is what shows and hides the progress bar. releasePlayer removes it
            // again before the release.
            currentPlayer?.addListener(this)
            val playerView = findViewById<PlayerView>(R.id.playerview)
            playerView.player = currentPlayer
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            currentPlayer?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
            // The title is cleared first, so an item with a null title does not keep the previous
            // item's text.
            findViewById<TextView>(R.id.category_name).text = ""
            if (videoItem.title != null)
                findViewById<TextView>(R.id.category_name).text = videoItem.title!!.trim().toString()
            currentPlayer?.setPlayWhenReady(true)
            // Recording the player here lets the next scroll, pause or destroy reach it.
            lastPlayer = currentPlayer;
            playCount++;
        }
    }

    /**
     * Loads the ad asynchronously with the unit id from AppConfig. The result is stored through
     * setInterstitialAd, and a failed load stores null.
     */
    private fun loadInterstitialAd() {
        adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, AppConfig.adRewardUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("GoogleInterstitial", adError.message)
                setInterstitialAd(this@DetailActivity1, null)
            }

            override fun onAdLoaded(loadedAd: InterstitialAd) {
                Log.e("GoogleInterstitial", "Ad was loaded.")
                setInterstitialAd(this@DetailActivity1, loadedAd)
            }
        })
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.e("GoogleInterstitial", "Ad was dismissed.")
            }

            // The stored ad is cleared once shown, so the same ad object is not shown twice.
            override fun onAdShowedFullScreenContent() {
                Log.e("GoogleInterstitial", "Ad showed fullscreen content.")
                setInterstitialAd(this@DetailActivity1, null)
            }
        })
    }

    /**
     * Releases only the player held in lastPlayer.
     */
    override fun onDestroy() {
        super.onDestroy()
        lastPlayer?.release()
    }

    /**
     * Pauses without releasing, so the player keeps its media and position for a later resume.
     */
    override fun onPause() {
        super.onPause()
        lastPlayer?.setPlayWhenReady(false)
    }

    override fun onStop() {
        super.onStop()
        lastPlayer?.setPlayWhenReady(false)
    }

    /**
     * Takes a View so it fits a click-handler signature. It only goes back.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }

    /**
     * The listener is removed first, so the released player sends no further state changes to this
     * activity. lastPlayer still refers to the released player until playItem replaces it.
     */
    fun releasePlayer() {
        val player = lastPlayer
        if (player != null) {
            player.removeListener(this)
            lastPlayer!!.release()
        }
    }

    private var dialog: Dialog? = null
    var downloadingText: TextView? = null
        private set
    private var countDownBar: ProgressBar? = null
    private var countDownText: TextView? = null
    /**
     * A millisecond timestamp set by each downloadVideo call. The later scan and delete rebuild
     * the same file name from it.
     */
    private var currentTimeMillis = 0L
    /**
     * Builds a new Dialog on each call and replaces the stored reference. Passing false for both
     * flags means that only dismissDownloadDialog closes it.
     */
    fun showDownloadDialog(context: Context?, canOutsideTouch: Boolean, canBack: Boolean) {
        dialog = Dialog(context!!)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.download_dialog)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is a fixed 900 pixels, and the height wraps its content.
        dialog!!.window!!.setLayout(900, ViewGroup.LayoutParams.WRAP_CONTENT)

        countDownBar = dialog!!.findViewById<ProgressBar>(R.id.progressCountDown)
        countDownText = dialog!!.findViewById<TextView>(R.id.tvCountDownDisplay)
        downloadingText = dialog!!.findViewById<TextView>(R.id.tvDownloading)
        if (!canOutsideTouch) {
            dialog!!.setCanceledOnTouchOutside(false)
        }
        if (!canBack) {
            dialog!!.setCancelable(false)
        }
        dialog!!.show()
    }

    /**
     * Does nothing when no dialog has been shown yet, because the bar reference is then still
     * null.
     */
    fun updateDownloadProgress(progress: Int) {

        if (countDownBar != null) {
            countDownBar!!.progress = progress
            countDownText!!.text = "$progress%"
        }

    }

    /**
     * Cancels the most recent dialog only. Earlier dialogs are no longer referenced.
     */
    fun dismissDownloadDialog() {
        dialog?.cancel()
    }


    @SuppressLint("WrongConstant")
    fun downloadVideo(url: String?, videoName: String, shareType: String) {
        // The file name is the title followed by the current time in milliseconds, taken once per
        // download and kept for its scan and delete.
        currentTimeMillis = System.currentTimeMillis();
        // The path is external storage, then Download, then the app name, then the title plus the
        // timestamp and .mp4. A title "Song" with a stamp of 123 gives Song123.mp4.
        val videoFile = File(Uri.parse(Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appName + "/" + videoName + currentTimeMillis + ".mp4").path)

        // An existing file skips the download and goes straight to the scan and share.
        if (videoFile.exists()) {
            Toast.makeText(this, "AllReady Save Into Gallery", Toast.LENGTH_SHORT).show()
            scanAndShare(url, videoName, shareType)
        } else {
            showDownloadDialog(this, false, false);
            // Read and connect timeouts are both 30000 ms, that is 30 seconds.
            val config = PRDownloaderConfig
                    .newBuilder()
                    .setReadTimeout(30000)
                    .setConnectTimeout(30000)
                    .build()
            // The downloader is initialised again before every download, with the same config each
            // time.
            PRDownloader.initialize(applicationContext, config);
            // This directory and file name must stay in step with the path built in scanAndShare
            // and deleteDownloadedFile.
            PRDownloader.download(
                    url,
                    Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appName + "/",
                    videoName + currentTimeMillis + ".mp4"
            )
                    .build()
                    .setOnStartOrResumeListener(StartListener())
                    .setOnPauseListener(PauseListener())
                    .setOnCancelListener(CancelListener())
                    .setOnProgressListener(object : OnProgressListener {
                        override fun onProgress(progress: Progress) {
                            // Reads downloadingText with !!, which relies on showDownloadDialog
                            // having run just before the download started.
                            downloadingText!!.text = "Downloading...";
                            // The percentage is computed as bytes done times 100, divided by the
                            // total. For example, 512 of 2048 gives 25. An unknown total (no
                            // content length) shows 0%.
                            val downloadProgress = if (progress.totalBytes > 0) (progress.currentBytes * 100 / progress.totalBytes).toInt() else 0
                            updateDownloadProgress(downloadProgress)
                        }
                    }).start(object : OnDownloadListener {
                        // The dialog is closed before the scan, so the share chooser appears
                        // without it.
                        override fun onDownloadComplete() {
                            dismissDownloadDialog()
                            Toast.makeText(context, "Video Download Successfully", Toast.LENGTH_SHORT).show()
                            scanAndShare(url, videoName, shareType);
                        }

                        // Removes any partly written file, using the same timestamped name.
                        override fun onError(error: com.downloader.Error?) {
                            deleteDownloadedFile(videoName)
                            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show()
                            dismissDownloadDialog()
                        }
                    })
        }


    }

    /**
     * Scans the downloaded file so that the system gives it a uri. The callback passes that uri on
     * to onMediaScanned with the share type unchanged.
     */
    @SuppressLint("WrongConstant")
    fun scanAndShare(url: String?, videoName: String, shareType: String) {
        val activity = this
        MediaScannerConnection.scanFile(this,
                arrayOf(Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appName + "/" + videoName + currentTimeMillis + ".mp4"),
                null) { path, uri -> onMediaScanned(shareType, activity, path, uri) }
    }

    /**
     * The result of delete is ignored, so a failed delete gives no message.
     */
    fun deleteDownloadedFile(videoName: String) {
        val videoFile = File(Environment.getExternalStorageDirectory().path + "/Download/" + AppConfig.appName + "/" + videoName+currentTimeMillis + ".mp4")
        if (videoFile.exists()) {
            if (videoFile.delete()) {

            }
        }
    }

    /**
     * Listeners with empty bodies, passed to the downloader's builder.
     */
    class StartListener : OnStartOrResumeListener {
        override fun onStartOrResume() {}
    }

    class PauseListener : OnPauseListener {
        override fun onPause() {}
    }

    class CancelListener : OnCancelListener { override fun onCancel() {} }

    companion object {
        /**
         * Text attached to the shares that target a named package. The general share sends a fixed
         * link instead.
         */
        private var shareMessage: String = "Hi there, I'm using " + AppConfig.appPrefix + " Video Status - Short Music Video App. \n click to get it now :- \n \n Created By: https://play.google.com/store/apps/details?id=com.example.videoshare"

        /**
         * Lives in the companion and takes the activity explicitly so that the ad callbacks can
         * set its private field.
         */
        fun setInterstitialAd(
                detailActivity: DetailActivity1,
                ad: InterstitialAd?
        ) {
            detailActivity.interstitialAd = ad
        }

        /**
         * Picks the target by matching shareType without regard to case. "save" and any unknown
         * type do nothing after the scan. The uri may be null if the scan failed.
         */
        private fun onMediaScanned(shareType: String, activity: DetailActivity1, path: String?, uri: Uri?) {
            Log.i("ExternalStorage", "Scanned " + path + ":")
            Log.i("ExternalStorage", "-> uri=$uri")
            if (shareType.equals("shareToAll", true)) {
                // A chooser lets the user pick any app that accepts a video send.
                val shareIntent = Intent("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.example.videoshare")
                shareIntent.putExtra("android.intent.extra.STREAM", uri)
                shareIntent.setType("video/*")
                activity.startActivity(Intent.createChooser(shareIntent, "Share helo Video File"))

            } else if (shareType.equals("ShareWhatsapp", true)) {
                // Targets one package directly. If that package is not installed, starting the
                // intent throws ActivityNotFoundException, which is caught and turned into a
                // toast.
                val whatsappIntent = Intent();
                whatsappIntent.setAction("android.intent.action.SEND");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra("android.intent.extra.TEXT", shareMessage);
                whatsappIntent.putExtra("android.intent.extra.STREAM", uri);
                whatsappIntent.setType("video/*");
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivity(whatsappIntent);
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(activity.context, "WhatsApp have not been installed.", Toast.LENGTH_LONG).show()
                }
            } else if (shareType.equals("ShareInsta", true)) {
                // Builds two intents, a normal send and a story intent offered as an extra chooser
                // entry. grantUriPermission gives the package read access to the uri before either
                // one runs.
                val shareIntent = Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setPackage("com.instagram.android");
                val storyIntent = Intent("com.instagram.share.ADD_TO_STORY");
                storyIntent.setDataAndType(uri, "mp4");
                storyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                storyIntent.setPackage("com.instagram.android");
                activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                val chooserIntent = Intent.createChooser(shareIntent, "Share Video")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(storyIntent))
                try {
                    activity.startActivity(chooserIntent);
                } catch (ex: Exception) {
                    Toast.makeText(activity.context, "Instagram App is not installed", Toast.LENGTH_LONG).show()
                }
            } else if (shareType.equals("ShareFB", true)) {
                val shareIntent = Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                shareIntent.setType("video/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Looks up every app that handles the send, then targets the first whose package
                // name contains the wanted id. If none matches, nothing starts and no message is
                // shown.
                val resIntentList: List<ResolveInfo> = activity.packageManager.queryIntentActivities(shareIntent, 0)
                for (resInfo in resIntentList) {
                    val packageName: String = resInfo.activityInfo.packageName
                    if (packageName.toLowerCase().contains("com.facebook.katana")) {
                        shareIntent.setPackage(resInfo.activityInfo.packageName)
                        try {
                            activity.startActivity(shareIntent);
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(activity.context, "Facebook have not been installed.", Toast.LENGTH_LONG).show()
                        }
                        break
                    }
                }

            } else if (shareType.equals("save", true)) {
            }
        }

        /**
         * Returns true at once when the permission is held. Otherwise it requests it with request
         * code 1 and returns false, so the caller skips the action this time.
         */
        @SuppressLint("WrongConstant")
        fun checkStoragePermission(activity: Activity): Boolean {
            // Before API 23, the permission is granted at install time.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                activity.requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 1)
                false
            }
        }

    }

    /**
     * Shows the bar while buffering and hides it once ready. Idle and ended states leave it as it
     * was.
     */
    @SuppressLint("WrongConstant")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState != Player.STATE_BUFFERING) {
            if (playbackState == Player.STATE_READY) {
                progressBar!!.visibility = View.GONE
            }
        } else {
            progressBar!!.visibility = View.VISIBLE
        }
    }

    /**
     * This override and those below it only call the default or do nothing, so these events have
     * no effect here.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onPlaybackParametersChanged(parameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(parameters)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        super.onIsLoadingChanged(isLoading)
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
    }

    override fun onEvents(player: Player, events: Player.Events) {
        super.onEvents(player, events)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
    }

    /**
     * Playback errors go only to the default handler, so the user sees no message.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
    }

}
