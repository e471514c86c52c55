package com.zenvatia.mahadevstatus.utilsfile

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import app.videostatus.AppConfig
import java.util.Date

/**
 * Shows an app-open ad each time the whole app returns to the foreground. It tracks the latest
 * started or resumed activity to host the ad.
 */
class AppOpenManager(private val myApplication: MyApplication) : LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null

    /**
     * Time at which the current app open ad was loaded.
     */
    private var loadTime: Long = 0

    /**
     * Registration happens on construction, so creating an instance is enough to activate it.
     */
    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Request an ad.
     */
    fun loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            return
        }
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {

            /**
             * Called when an app open ad has loaded.
             *
             * @param ad the loaded app open ad.
             */
            override
            fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                // isAdAvailable() reads loadTime: an ad older than four hours is not shown.
                loadTime = Date().getTime()
            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */
            override
            fun onAdFailedToLoad(loadAdError: LoadAdError) {
            }
        }
        val request = buildAdRequest()
        AppOpenAd.load(
            myApplication, AppConfig.adNativeUnitId, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback
        )
    }

    /**
     * Creates and returns ad request.
     */
    private fun buildAdRequest(): AdRequest {

        return AdRequest.Builder().build()
    }

    /**
     * Check if ad exists and can be shown.
     */
    fun isAdAvailable(): Boolean {
        // A loaded ad is available until a dismissal or a failed show consumes it, or it expires.
        return appOpenAd != null && Date().getTime() - loadTime < 4 * 3600000L
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    fun showAdIfAvailable() { // Only show ad if there is not already an app open ad currently showing
// and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.")
            val fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
                /**
                 * Called when full screen content is dismissed.
                 */
                override
                // The ad is reloaded right away so one is ready for the next foreground.
                fun onAdDismissedFullScreenContent() { // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null
                    isShowingAd = false
                    loadAd()
                }

                /**
                 * Called when fullscreen content failed to show.
                 */
                override
                // On a show failure the ad is dropped and a new one is requested.
                fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    loadAd()
                }

                /**
                 * Called when fullscreen content is shown.
                 */
                override
                fun onAdShowedFullScreenContent() {
                    isShowingAd = true
                }
            }
            appOpenAd!!.setFullScreenContentCallback(fullScreenContentCallback)
            appOpenAd!!.show(currentActivity)
        } else {
            Log.d(LOG_TAG, "Can not show ad.")
            // Nothing is shown on this start. The request prepares an ad for the next one.
            loadAd()
        }
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        showAdIfAvailable()
        Log.d(LOG_TAG, "onStart")
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    /**
     * Any destroyed activity clears the reference. The next started or resumed activity sets it
     * again.
     */
    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    companion object {
        private const val LOG_TAG = "AppOpenManager"
        /**
         * Kept in the companion, so the flag is shared by every instance.
         */
        private var isShowingAd = false
    }
}
