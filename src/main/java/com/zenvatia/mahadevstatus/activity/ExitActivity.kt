/*
 * Runs the exit screen: a three-column grid of promoted apps, rate, exit and cancel labels, and
 * one banner slot. onCreate binds the views, gives the grid the shared AppConfig.adsAppList,
 * routes all three labels to onClick, and initializes the MoPub and Unity SDKs. It then starts the
 * banner chain. Each link loads the next only when its own ad fails (AdMob, then Unity, then
 * MoPub). Every link first clears adContainer, so the slot only ever holds the banner tried most
 * recently.
 */
package com.zenvatia.mahadevstatus.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AdsAdapter
import app.videostatus.AppConfig
import app.videostatus.AppPrefs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.zenvatia.mahadevstatus.R
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

class ExitActivity : AppCompatActivity(), View.OnClickListener {
    private var adsList: RecyclerView? = null
    private var context: Context? = null
    private var prefs: AppPrefs? = null
    private var mopubBanner: MoPubView? = null
    private var unityBanner: BannerView? = null
    private var adContainer: RelativeLayout? = null
    private var rateLabel: TextView? = null
    private var exitLabel: TextView? = null
    private var cancelLabel: TextView? = null

    /**
     * First link of the banner chain. The AdView is added to the container before loading, so it
     * holds the slot while the request runs. Only a load failure acts: it calls loadUnityBanner,
     * which clears the container and so removes this AdView.
     */
    private fun loadAdmobBanner() {
        adContainer?.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.adBannerUnitId)
        adContainer?.addView(adView)

        adView.setAdListener(object : AdListener() {

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner()
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        })

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Second link. It loads a fixed 320x50 Unity banner and passes to MoPub on failure.
     * UnityAds.initialize has already run through initAds in onCreate before this chain starts.
     */
    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        unityBanner = BannerView(this,
            AppConfig.bannerAdName, UnityBannerSize( 320, 50))
        unityBanner?.setListener(object:BannerView.IListener{
            override fun onBannerLoaded(bannerView: BannerView) {
            }

            override fun onBannerClick(bannerView: BannerView) {
            }

            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                loadMopubBanner()
            }

            override fun onBannerLeftApplication(bannerView: BannerView) {
            }

        })
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }

    /**
     * Last link. No listener is attached, so if this load fails the empty MoPubView stays in the
     * slot and nothing else is tried.
     */
    private fun loadMopubBanner() {
        adContainer?.removeAllViews()
        mopubBanner = MoPubView(this)
        mopubBanner?.setAdUnitId(AppConfig.moPubBannerUnitId)
        mopubBanner?.loadAd()
        adContainer?.addView(mopubBanner)
    }

    /**
     * Dispatches by view id. Only the three labels registered in onCreate reach here, and any
     * other id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // The market scheme needs a store app to handle it; without one a toast says so.
            R.id.lblRate -> try { startActivity(
                    Intent(Intent.ACTION_VIEW
                        , Uri.parse("market://details?id=" + context?.packageName)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "Play Store is not installed", Toast.LENGTH_SHORT).show()
            }
            // finishAffinity finishes this activity and every activity below it in the task,
            // including the HomeActivity that opened this screen.
            R.id.lblExit -> finishAffinity()
            // Cancel goes back by starting HomeActivity and then finishing this screen.
            R.id.lblCancel -> {
                startActivity(Intent(context, HomeActivity::class.java))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exit)
        // The `context!!` passed to the adapter below and the uses in onClick depend on this
        // assignment happening first.
        context = this
        prefs = AppPrefs.getInstance(this)
        prefs?.loadPreferences()
        adContainer = this.findViewById<RelativeLayout>(R.id.layoutAdv)
        rateLabel = findViewById<TextView>(R.id.lblRate)
        exitLabel = findViewById<TextView>(R.id.lblExit)
        cancelLabel = findViewById<TextView>(R.id.lblCancel)
        adsList = findViewById<RecyclerView>(R.id.listAdv)
        // Three columns of promoted apps from AppConfig.adsAppList, the list filled by
        // HomeActivity's fetch. If that list is empty, the grid shows nothing.
        val layoutManager = GridLayoutManager(context, 3)
        adsList?.setLayoutManager(layoutManager)
        adsList?.setItemAnimator(DefaultItemAnimator())
        val adsAdapter = AdsAdapter(context!!, AppConfig.adsAppList)
        adsList?.setAdapter(adsAdapter)

        rateLabel?.setOnClickListener(this)
        exitLabel?.setOnClickListener(this)
        cancelLabel?.setOnClickListener(this)
        initAds()
        // The chain starts only after initAds, so the Unity fallback finds the SDK already
        // initialized.
        loadAdmobBanner()
    }

    fun initAds() {
        // MoPub is initialized with the banner unit id as its configuration id, and its completion
        // listener does nothing.
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppConfig.moPubBannerUnitId).build(), createSdkListener())
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    /**
     * The listener is empty, so finishing MoPub initialization loads nothing on this screen.
     */
    private fun createSdkListener(): SdkInitializationListener {
        return SdkInitializationListener {

        }
    }
}
