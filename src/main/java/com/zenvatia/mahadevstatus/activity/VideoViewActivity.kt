/*
 * Plays one video, given by the "name" and "url" intent extras, in an ExoPlayer that loops it, and
 * offers sharing to WhatsApp, Facebook, Instagram or any app, plus deletion of the file. onCreate
 * builds the player and stores it in activePlayer, which onPause and onStop pause and onDestroy
 * releases. Below the player, a single banner slot is filled through a chain. An AdMob banner is
 * requested first, a failure loads a Unity banner, and a Unity failure loads a MoPub banner, with
 * each step clearing the slot before adding its own view.
 */
package com.zenvatia.mahadevstatus.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.videostatus.AppConfig
import com.github.clans.fab.FloatingActionButton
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
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.zenvatia.mahadevstatus.R
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.io.File

class VideoViewActivity : AppCompatActivity(),View.OnClickListener, Player.Listener {
    private var player: SimpleExoPlayer? = null
    private var context: Context? = null
    private var videoName: String? = null
    /**
     * Parsed as a URI for playback and sharing, and passed as a file path to File in deletVideo.
     */
    private var videoUrl: String? = null
    private var titleText: TextView? =null
    /**
     * Single banner slot; each banner loader empties it before adding its own view, so it holds at
     * most one banner view at a time.
     */
    private var adContainer: RelativeLayout? = null
    private var whatsappButton: com.github.clans.fab.FloatingActionButton? =null
    private var facebookButton: FloatingActionButton? =null
    private var instagramButton: FloatingActionButton? =null
    private var shareButton: FloatingActionButton? =null

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)
        this.context = this@VideoViewActivity
        // Both extras are null when the launching intent omits them, and a null name leaves the
        // title empty.
        videoName = getIntent().getStringExtra("name")
        videoUrl = getIntent().getStringExtra("url")
        titleText= findViewById(R.id.txtName)
        adContainer=findViewById(R.id.layoutAdv)
        val exoPlayerView = findViewById<PlayerView>(R.id.VideoView)
        whatsappButton= findViewById(R.id.fab1)
        facebookButton= findViewById(R.id.fab2)
        instagramButton= findViewById(R.id.fab3)
        shareButton= findViewById(R.id.fab4)
        whatsappButton?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        instagramButton?.setOnClickListener(this)
        shareButton?.setOnClickListener(this)
        titleText?.text =videoName
        val trackSelector = DefaultTrackSelector(this)
        this.player = SimpleExoPlayer.Builder(context!!).setTrackSelector(trackSelector).build()
        if (this.player != null) {
            // DefaultDataSourceFactory lets the progressive source read file, content and http(s)
            // URIs alike; the string given to getUserAgent only forms the User-Agent header for
            // network requests.
            this.player?.setMediaSource(
                ProgressiveMediaSource.Factory(
                    DefaultDataSourceFactory(
                        context!!,
                        Util.getUserAgent(context!!, "Mojgari")
                    )
                ).createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)))
            )
            // prepare starts loading the media, and playback begins once setPlayWhenReady(true)
            // below applies and enough is buffered.
            this.player?.prepare()
        }
        // REPEAT_MODE_ALL over a single media item restarts the same video each time it ends.
        this.player?.setRepeatMode(Player.REPEAT_MODE_ALL)
        this.player?.addListener(this)
        val playerView = findViewById<PlayerView>(R.id.VideoView)
        playerView.setPlayer(this.player)
        // Fit mode keeps the whole frame visible, letterboxing rather than cropping when the
        // aspect ratios differ.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
        this.player?.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT)
        this.player?.setPlayWhenReady(true)
        // The lifecycle methods act on activePlayer, not player; from here on both hold the same
        // instance.
        activePlayer = this.player
        // The AdMob request is sent right after the SDKs are initialised, without waiting for
        // MoPub's initialisation callback.
        initAdSdks()
        loadAdMobBanner()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activePlayer != null) {
            // release frees the player's decoders and buffers, and the instance cannot be used
            // afterwards.
            activePlayer?.release()
        }
    }

    override fun onPause() {
        super.onPause()
        if (activePlayer != null) {
            // Pausing in both onPause and onStop stops the video while the screen is covered or
            // hidden; the player keeps its position.
            activePlayer?.setPlayWhenReady(false)
        }
    }

    override fun onStop() {
        super.onStop()
        if (activePlayer != null) {
            activePlayer?.setPlayWhenReady(false)
        }
    }

    /**
     * Asks for confirmation and, on Ok, deletes the file at the videoUrl path and closes the
     * screen without checking the delete result; Cancel only dismisses the dialog. The try covers
     * building and showing the dialog, and the button lambda runs later, outside it.
     */
    fun deletVideo(v: View){
        try {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Are you sure you want to delete this video ?")
            builder.setTitle(resources.getString(R.string.app_name))
            builder.setIcon(R.drawable.appicon)
            builder.setPositiveButton("Ok") { dialog, which ->
                val videoFile = File(videoUrl)
                videoFile.delete()
                finish()
            }
            builder.setNegativeButton("Cancel") { dialog, which -> }
            builder.show()
        }catch (e: Exception){ }
    }

    /**
     * This acts as back navigation and leaves the player screen.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }

    override fun onClick(v: View?) {
        // fab1 to fab3 each share the same video/mp4 stream to one fixed app by package name and
        // grant read access to the URI. Because the package is set, a missing app throws
        // ActivityNotFoundException, which becomes a short toast.
        when (v?.getId()) {
            R.id.fab1 -> {
                val uri = Uri.parse(videoUrl)
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.setPackage("com.whatsapp")
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.type = "video/mp4"
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(shareIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        getApplicationContext(),
                        "Whatsapp have not been installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.fab2 -> {
                val uri = Uri.parse(videoUrl)
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.setPackage("com.facebook.katana")
                // An empty EXTRA_TEXT goes with the stream for Facebook and Instagram, but not for
                // WhatsApp.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "")
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.type = "video/mp4"
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(shareIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        getApplicationContext(),
                        "Facebook Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.fab3 -> {
                val uri = Uri.parse(videoUrl)
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.setPackage("com.instagram.android")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "")
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.type = "video/mp4"
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(shareIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        getApplicationContext(),
                        "Instagram Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            R.id.fab4 -> {
                val uri = Uri.parse(videoUrl)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "video/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                try {
                    startActivity(shareIntent)
                } catch (ex: ActivityNotFoundException) {
                }
            }
        }
    }

    /**
     * moPubView and unityBanner hold the fallback banners created in loadMoPubBanner and
     * loadUnityBanner.
     */
    private var moPubView: com.mopub.mobileads.MoPubView? = null
    private var unityBanner: BannerView? = null
    /**
     * Kotlin initialises this field when the object is constructed, before onCreate, so its null
     * initialiser does not overwrite the player. It is set once in onCreate to the same instance
     * as player and read only by the lifecycle methods.
     */
    private var activePlayer: SimpleExoPlayer? = null

    /**
     * Every player-listener callback below only forwards to the Player.Listener default with the same
     * arguments.
     */
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        super.onShuffleModeEnabledChanged(shuffleModeEnabled)
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super.onLoadingChanged(isLoading)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        super.onPositionDiscontinuity(reason)
    }

    override fun onPlaybackParametersChanged(parameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(parameters)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super.onRepeatModeChanged(repeatMode)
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

    override fun onEvents(player: Player, events: Player.Events) {
        super.onEvents(player, events)
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        super.onMediaItemTransition(mediaItem, reason)
    }

    private fun initAdSdks() {
        // MoPub is initialised with the banner unit id, and its completion listener leads to
        // onSdkInitialized. UnityAds is initialised with AppConfig.appId, with the debug flag as
        // its test-mode switch.
        val config = SdkConfiguration.Builder(AppConfig.moPubBannerUnitId)
            .build()
        MoPub.initializeSdk(this, config, createSdkListener())
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    private fun createSdkListener() = SdkInitializationListener {
        onSdkInitialized()
    }

    /**
     * Empty completion handler; nothing in the ad chain waits for it.
     */
    private fun onSdkInitialized() {

    }

    private fun loadAdMobBanner() {
        adContainer?.removeAllViews()
        val adView = AdView(this)
        // LARGE_BANNER is 320x100 dp, twice the height of the 320x50 Unity banner used as the
        // fallback, so the slot may change height when the fallback runs.
        adView.setAdSize(AdSize.LARGE_BANNER)
        adView.setAdUnitId(AppConfig.adBannerUnitId)
        // The view is added before the request, so the slot is occupied while it loads; only
        // onAdFailedToLoad has behaviour, and the other callbacks are empty.
        adContainer?.addView(adView)
        adView.setAdListener(object : AdListener() {
            // AdMob failed: fall back to a Unity banner
            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner()
            }

            override fun onAdOpened() {

            }

            override fun onAdLoaded() {

            }

            override fun onAdClosed() {

            }

            override fun onAdClicked() {

            }
        })
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        // For example, when AdMob fails, its view is removed here and a 320x50 Unity banner is
        // added; if Unity also fails, loadMoPubBanner removes that banner in turn.
        unityBanner =
            BannerView(this, AppConfig.bannerAdName, UnityBannerSize(320, 50))
        unityBanner?.listener = object : BannerView.IListener {
            // Unity failed: fall back to a MoPub banner
            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override fun onBannerClick(bannerView: BannerView) {}

            override fun onBannerLeftApplication(bannerView: BannerView) {}

            override fun onBannerLoaded(bannerView: BannerView) {}
        }
        // The listener is assigned before load, so the load result is not missed.
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }

    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        moPubView = com.mopub.mobileads.MoPubView(this)
        // The same AppConfig.moPubBannerUnitId is used both to initialise MoPub and as the banner ad unit id.
        moPubView?.adUnitId = AppConfig.moPubBannerUnitId

        // MoPub is the last step; no listener is attached, so a failure here triggers no further
        // banner.
        moPubView?.loadAd()
        adContainer?.addView(moPubView)
    }
}
