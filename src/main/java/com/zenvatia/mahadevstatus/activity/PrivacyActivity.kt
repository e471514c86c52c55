/*
 * Shows the privacy page in a transparent WebView, with a banner below it that falls back across
 * three ad networks. onCreate starts the MoPub and Unity SDKs and then asks AdMob for a banner. An
 * AdMob load failure switches to a Unity banner, and a Unity failure switches to a MoPub banner.
 * Each loader first empties adContainer, so only the latest network's view stays in the layout.
 */
package com.zenvatia.mahadevstatus.activity

import android.os.Bundle
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.videostatus.AppConfig
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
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

class PrivacyActivity : AppCompatActivity()
{
    private var webView: WebView? = null
    private var mopubView: MoPubView? = null
    private var adContainer: RelativeLayout? = null
    private var unityBanner: BannerView? = null

    /**
     * The AdView is added before it loads, so a filled ad shows in place; of its callbacks only
     * onAdFailedToLoad acts, moving on to loadUnityBanner.
     */
    private fun loadAdMobBanner() {
        adContainer?.removeAllViews()
        val adView: BaseAdView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.adBannerUnitId)
        adContainer?.addView(adView)
        adView.setAdListener(object : AdListener()
        {
            override fun onAdOpened() {}
            override fun onAdClicked() {}
            override fun onAdLoaded() {}
            override fun onAdClosed() = Unit
            override fun onAdFailedToLoad(adError: LoadAdError)
            {
                loadUnityBanner()
            }
        })
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        // 320 by 50 matches the AdMob BANNER size of the first attempt, so the container keeps the
        // same height.
        unityBanner = BannerView(this, AppConfig.bannerAdName, UnityBannerSize(320, 50))
        unityBanner!!.listener = object : BannerView.IListener {
            override fun onBannerClick(bannerView: BannerView) {
            }
            // The MoPub banner is the last step of the chain; no listener is set on it.
            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }
            override fun onBannerLeftApplication(bannerView: BannerView) {
            }
            override fun onBannerLoaded(bannerView: BannerView) {
            }

        }
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }

    /**
     * initializeAds has already started the MoPub SDK in onCreate before any fallback can reach
     * this point.
     */
    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        mopubView = MoPubView(this)
        mopubView!!.adUnitId = AppConfig.moPubBannerUnitId
        mopubView!!.loadAd()
        adContainer?.addView(mopubView)
    }

    private fun initializeAds() {
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppConfig.moPubBannerUnitId).build(), createSdkListener())
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    private fun createSdkListener(): SdkInitializationListener {
        // Completion is ignored here; banners are driven by the fallback chain, not by SDK
        // readiness.
        return SdkInitializationListener { }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        adContainer = findViewById(R.id.layoutAdv)
        webView = findViewById(R.id.webview1)
        val progressBar = findViewById<ProgressBar>(R.id.progressSocial)
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.loadUrl("http://apps.example/privacy/mahadevvs")
        // The SDKs are started before the first banner request, because that request's failure
        // path goes straight to the Unity and MoPub banners.
        initializeAds()
        loadAdMobBanner()
    }

    /**
     * The View parameter fits an android:onClick handler; the method just performs the back
     * action, which closes this screen.
     */
    fun openSearch(view: View) {
        onBackPressed()
    }
}
