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
import androidx.appcompat.app.a_2
import app.videostatus.AppConfig
import com.github.clans.fab.FloatingActionButton
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.ads.AdView
import com.zenvatia.mahadevstatus.R
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import h7.r_2
import i7.j0_2
import java.io.File
import l7.j_2
import r5.g1_2
import r5.i1_2
import r5.j1_2
import r5.m_2
import r5.n_2
import r5.t1_2
import r5.v0_2
import r5.w1_2

/**
 * Plays one video passed by intent extras "name" and "url", offers share buttons, and shows a
 * banner that falls back across ad networks.
 */
class VideoViewActivity : e.b_2(),View.OnClickListener, j1_2.a_2 {
    private var player: t1_2? = null
    private var context: Context? = null
    private var videoName: String? = null
    private var videoUrl: String? = null
    private var titleText: TextView? =null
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
        // Either extra may be null; a null url reaches Uri.parse and File below unchecked.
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
        val trackSelector = DefaultTrackSelector()
        // context is assigned just above, so the non-null assertion holds here.
        this.player = n_2.a(context!!, trackSelector)
        if (this.player != null) {
            this.player?.H0(
                com.google.android.exoplayer2.source.f_2.b_2(
                    r_2(
                        context!!,
                        j0_2.c0(context!!, "Mojgari")
                    )
                ).a(Uri.parse(videoUrl))
            )
        }
        this.player?.J(2)
        this.player?.q(this)
        val playerView = findViewById<View>(R.id.VideoView) as PlayerView
        playerView.setPlayer(this.player)
        playerView.setResizeMode(0)
        this.player?.P0(1)
        this.player?.C(true)
        // The player is also held in activePlayer, which the lifecycle methods use to pause and
        // release it.
        activePlayer = this.player
        initAdSdks()
        loadAdMobBanner()
    }

    /**
     * Releases the player so its resources are not kept after the screen closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activePlayer != null) {
            activePlayer?.J0()
        }
    }

    /**
     * Playback stops on pause as well as on stop, so the video does not keep playing in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        if (activePlayer != null) {
            activePlayer?.C(false)
        }
    }

    override fun onStop() {
        super.onStop()
        if (activePlayer != null) {
            activePlayer?.C(false)
        }
    }

    /**
     * The url extra is used as a file path here; the activity closes after delete whatever delete
     * returns.
     */
    fun deletVideo(v: View){
        try {
            val ab = a_2.a_3(this)
            ab.g("Are you sure you want to delete this video ?")
            ab.setTitle(resources.getString(R.string.app_name))
            ab.d(R.drawable.appicon)
            ab.j("Ok") { dialog, which ->
                val fdelete = File(videoUrl)
                fdelete.delete()
                finish()
            }
            // Cancel only dismisses the dialog.
            ab.h("Cancel") { dialog, which -> }
            ab.l()
        }catch (e: Exception){ }
    }

    fun openSearch(v: View) {
        onBackPressed()
    }

    override fun onClick(v: View?) {
        // Each share targets one app by package name; if it is not installed
        // ActivityNotFoundException is caught and a toast is shown instead.
        when (v?.getId()) {
            R.id.fab1 -> {
                val uri = Uri.parse(videoUrl)
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.setPackage("com.whatsapp")
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.type = "image/jpeg"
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
                val uri1 = Uri.parse(videoUrl)
                val shareIntent1 = Intent()
                shareIntent1.action = Intent.ACTION_SEND
                shareIntent1.setPackage("com.instagram.android")
                shareIntent1.putExtra(Intent.EXTRA_TEXT, "")
                shareIntent1.putExtra(Intent.EXTRA_STREAM, uri1)
                shareIntent1.type = "video/mp4"
                shareIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(shareIntent1)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        getApplicationContext(),
                        "Instagram Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // No package is set here, so the system chooser resolves any matching app; a failure
            // is ignored with no message.
            R.id.fab4 -> {
                val uri2 = Uri.parse(videoUrl)
                val shareIntent2 = Intent(Intent.ACTION_SEND)
                shareIntent2.type = "image/*"
                shareIntent2.putExtra(Intent.EXTRA_STREAM, uri2)
                try {
                    startActivity(shareIntent2)
                } catch (ex: ActivityNotFoundException) {
                }
            }
        }
    }

    private var moPubView: com.mopub.mobileads.MoPubView? = null
    private var unityBanner: BannerView? = null
    private var activePlayer: t1_2? = null

    /**
     * Every player-listener callback below only forwards to i1_2 with this listener and the same
     * arguments.
     */
    override fun B(flag: Boolean) {
        i1_2.q(this, flag)
    }

    override fun G(flag: Boolean) {
        i1_2.c(this, flag)
    }

    override fun I(error: m_2?) {
        i1_2.l(this, error)
    }

    override fun L(flag: Boolean, reason: Int) {
        i1_2.h(this, flag, reason)
    }

    override fun M(timeline: w1_2?, manifest: Any?, reason: Int) {
        i1_2.t(this, timeline, manifest, reason)
    }

    override fun O(flag: Boolean) {
        i1_2.b(this, flag)
    }

    override fun Q(trackGroups: TrackGroupArray?, selections: e7.h_2?) {
        i1_2.u(this, trackGroups, selections)
    }

    override fun S(flag: Boolean) {
        i1_2.e(this, flag)
    }

    override fun c(flag: Boolean) {
        i1_2.f(this, flag)
    }

    override fun e(value: Int) {
        i1_2.n(this, value)
    }

    override fun g() {
        i1_2.p(this)
    }

    override fun k(parameters: g1_2?) {
        i1_2.i(this, parameters)
    }

    override fun o(flag: Boolean, reason: Int) {
        i1_2.m(this, flag, reason)
    }

    override fun q(value: Int) {
        i1_2.k(this, value)
    }

    override fun q0(value: Int) {
        i1_2.o(this, value)
    }

    override fun r(timeline: w1_2?, reason: Int) {
        i1_2.s(this, timeline, reason)
    }

    override fun s(list: List<*>?) {
        i1_2.r(this, list)
    }

    override fun v(isLoading: Boolean) {
        i1_2.d(this, isLoading)
    }

    override fun x(value: Int) {
        i1_2.j(this, value)
    }

    override fun y(player: j1_2?, events: j1_2.b_2?) {
        i1_2.a(this, player, events)
    }

    override fun z(mediaItem: v0_2?, reason: Int) {
        i1_2.g(this, mediaItem, reason)
    }

    /**
     * Both ad SDKs are started before any banner is requested, since Unity and MoPub are the
     * fallbacks if AdMob fails.
     */
    private fun initAdSdks() {
        val config = SdkConfiguration.Builder(AppConfig.apiKey)
            .build()
        MoPub.initializeSdk(this, config, createSdkListener())
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    private fun createSdkListener() = SdkInitializationListener {
        onSdkInitialized()
    }

    private fun onSdkInitialized() {

    }

    private fun loadAdMobBanner() {
        // Clears the container so only one banner is ever shown at a time.
        adContainer?.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(l7.f_2.i)
        adView.setAdUnitId(AppConfig.adBannerUnitId)
        adContainer?.addView(adView)
        adView.setAdListener(object : l7.b_2() {
            // AdMob failed: fall back to a Unity banner
            override fun k(adError: j_2) {
                loadUnityBanner()
            }

            override fun r() {

            }

            override fun n() {

            }

            override fun j() {

            }

            override fun onAdClicked() {

            }
        })
        val adRequest = l7.e_2.a_2().c()
        adView.b(adRequest)
    }

    private fun loadUnityBanner() {
        // Each fallback step clears the previous failed banner view before adding its own.
        adContainer?.removeAllViews()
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
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }

    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        moPubView = com.mopub.mobileads.MoPubView(this)
        // The same AppConfig.apiKey is used both to initialise MoPub and as the banner ad unit id.
        moPubView?.adUnitId = AppConfig.apiKey

        // MoPub is the last fallback; a failure here leaves the container empty.
        moPubView?.loadAd()
        adContainer?.addView(moPubView)
    }
}
