/*
 * Shows server-fetched text messages in a one-column list and sends each selection passed to
 * onItemSelected either straight to TextDetailsActivity or through an interstitial first. onCreate
 * binds the views and starts loadTexts. The POST answer then goes to parseTextResponse, which
 * fills the global AppConfig.textStatusList and hands that list to TextStatusAdapter. Ads run as
 * fallback chains: the banner goes from AdMob to Unity to MoPub, and the interstitial goes from
 * AdMob to Unity to MoPub. selectedPosition is stored before any ad so that openDetails opens the
 * right item, whether it is called directly or from the MoPub dismiss callback.
 */
package com.zenvatia.mahadevstatus.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.TextStatusAdapter
import app.videostatus.ApiRequest
import app.videostatus.AppConfig
import app.videostatus.NamedCount
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zenvatia.mahadevstatus.R
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import org.json.JSONException
import org.json.JSONObject

/**
 * Lists text messages in a single-column grid, loads them from the server into the shared
 * AppConfig.textStatusList, and opens the details screen for a chosen item, showing an interstitial ad
 * on every second selection.
 */
class TextActivity : AppCompatActivity() {

    var recyclerView: RecyclerView? = null
    private var retryText: TextView? = null
    private var adLayout: RelativeLayout? = null
    private var connectionLayout: RelativeLayout? = null
    private var unityBanner: BannerView? = null
    /**
     * Set to this in onCreate; loadTexts and parseTextResponse dereference it with !!, so they
     * must not run before onCreate.
     */
    var context: Context? = null
    private var tag = "TextActivity"
    var progressDialog: ProgressDialog? = null
    /**
     * Counts the texts added since the last type-2 slot during one parse; parseTextResponse resets
     * it to 0 at the start of every answer.
     */
    var messageCount = 0
    /**
     * Holds a loaded AdMob interstitial, or null when none is ready; onItemSelected tries AdMob
     * first only when this is non-null.
     */
    var interstitialAd: InterstitialAd? = null
    private var moPubInterstitial: MoPubInterstitial? = null
    private var moPubBanner: MoPubView? = null
    /**
     * Written by onItemSelected before any ad is shown and read later by openDetails, which may
     * run only after a MoPub interstitial is dismissed.
     */
    private var selectedPosition = 0

    /**
     * The getter builds a new listener on each read. When the MoPub SDK started in initAds reports
     * that it is ready, the listener loads the first MoPub interstitial, so the MoPub fallback
     * only exists after initialisation.
     */
    private val initListener: SdkInitializationListener
        private get() = SdkInitializationListener { loadMoPubInterstitial() }

    /**
     * Requests an AdMob interstitial under adRewardUnitId without blocking. The result arrives
     * later in the callback below, which stores it in interstitialAd or, on failure, falls back to
     * Unity. Called once from onCreate and again after every ad turn in onItemSelected.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, AppConfig.adRewardUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(tag, adError.message)
                // A failed load clears the ad so onItemSelected falls through to Unity Ads. The
                // Unity listener added on each failure removes itself once it reports an error.
                interstitialAd = null
                initUnityAds()
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(tag, "Ad was loaded.")
                // The qualified this is needed because the callback parameter shadows the field of
                // the same name.
                this@TextActivity.interstitialAd = interstitialAd
            }
        })
        if (interstitialAd != null) {
            interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adEvent: AdError) {
                    Log.d(tag, "Ad failed to show.")
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(tag, "Ad showed fullscreen content.")
                    // Clearing the field once the ad is on screen makes the next ad turn skip
                    // AdMob until a new load succeeds.
                    interstitialAd = null
                }

                override fun onAdDismissedFullScreenContent() {
                    Log.d(tag, "Ad was dismissed.")
                }
            })
        }
    }

    /**
     * First step of the banner chain. A fresh AdView replaces whatever adLayout held, and a failed
     * load hands over to loadUnityBanner.
     */
    private fun loadAdMobBanner() {
        adLayout?.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.adBannerUnitId)
        adLayout?.addView(adView)
        adView.setAdListener(object : AdListener() {
            override fun onAdClicked() {}
            override fun onAdClosed() {}
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner()
            }

            override fun onAdOpened() {}
        })
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Each call replaces moPubInterstitial with a new instance. On dismiss it loads the next one
     * and calls openDetails, which is how the MoPub branch of onItemSelected opens the chosen item
     * after the ad closes.
     */
    private fun loadMoPubInterstitial() {
        moPubInterstitial = MoPubInterstitial(this, AppConfig.moPubInterstitialUnitId)
        moPubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(moPubInterstitial: MoPubInterstitial) {}
            override fun onInterstitialFailed(moPubInterstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {}
            override fun onInterstitialShown(moPubInterstitial: MoPubInterstitial) {}
            override fun onInterstitialClicked(moPubInterstitial: MoPubInterstitial) {}
            override fun onInterstitialDismissed(moPubInterstitial: MoPubInterstitial) {
                loadMoPubInterstitial()
                openDetails()
            }
        })
        moPubInterstitial!!.load()
    }

    /**
     * Second banner step: a 320x50 Unity banner. On failure it passes to loadMoPubBanner.
     */
    private fun loadUnityBanner() {
        adLayout?.removeAllViews()
        unityBanner = BannerView(this, AppConfig.bannerAdName, UnityBannerSize(320, 50))
        unityBanner!!.setListener(object : BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView) {}
            override fun onBannerFailedToLoad(bannerView: BannerView, errorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override fun onBannerLeftApplication(bannerView: BannerView) {}
            override fun onBannerClick(bannerView: BannerView) {}
        })
        unityBanner?.load()
        adLayout?.addView(unityBanner)
    }

    /**
     * Last banner step. It has no listener, so if this load fails nothing else is tried.
     */
    private fun loadMoPubBanner() {
        adLayout?.removeAllViews()
        moPubBanner = MoPubView(this)
        moPubBanner!!.setAdUnitId(AppConfig.moPubBannerUnitId)
        moPubBanner!!.loadAd()
        adLayout?.addView(moPubBanner)
    }

    /**
     * AppConfig.videoIndex and the "pos" extra both carry the selected index into textStatusList,
     * which TextDetailsActivity reads as its start page.
     */
    private fun openDetails() {
        AppConfig.setVideoIndex(selectedPosition)
        val intent = Intent(this@TextActivity, TextDetailsActivity::class.java)
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }

    /**
     * MoPub is initialised with the banner unit id as its configuration key, and its init listener
     * loads the MoPub interstitial. Unity is initialised so that UnityAds.isReady can later report
     * the interstitial placement.
     */
    fun initAds() {
        val sdkConfiguration = SdkConfiguration.Builder(AppConfig.moPubBannerUnitId).build()
        MoPub.initializeSdk(this, sdkConfiguration, initListener)
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    /**
     * Runs after each failed AdMob interstitial load. The listener it adds turns a Unity error
     * into a MoPub interstitial load.
     */
    fun initUnityAds() {
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {}
            override fun onUnityAdsStart(placementId: String) {}
            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {}
            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
                UnityAds.removeListener(this)
                loadMoPubInterstitial()
            }
        })
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    /**
     * AppConfig.tapCount is used as a counter that alternates 1 and 2 across selections, so ads
     * show on every second tap, counting taps from TextDetailsActivity screens too since the value
     * is global. For example, starting at 1, tap one sets it to 2 and opens directly; tap two
     * resets it to 1 and tries an ad.
     */
    fun onItemSelected(position: Int) {
        selectedPosition = position
        // An interstitial is tried on every second selection
        if (AppConfig.tapCount == 2) {
            AppConfig.setTapCount(1)
            if (interstitialAd != null) {
                // The details screen is started before the ad is shown, so the ad appears over it.
                // The Unity branch below follows the same order.
                openDetails()
                interstitialAd!!.show(this)
            } else if (UnityAds.isReady(AppConfig.interstitialAdName)) {
                openDetails()
                UnityAds.show(this, AppConfig.interstitialAdName)
            } else {
                // For MoPub, opening the item is left to onInterstitialDismissed. With no ad ready
                // in any network, the item opens directly so the selection is never lost.
                if (moPubInterstitial != null && moPubInterstitial!!.isReady) {
                    moPubInterstitial!!.show()
                } else {
                    openDetails()
                }
            }
            // A new AdMob load is requested after every ad turn, whichever branch ran.
            loadInterstitialAd()
        } else {
            AppConfig.setTapCount(AppConfig.tapCount + 1)
            openDetails()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text)
        context = this
        adLayout = findViewById(R.id.layoutAdv)
        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)
        // A span count of 1 gives a single column.
        val gridLayoutManager = GridLayoutManager(context, 1)
        recyclerView?.setLayoutManager(gridLayoutManager)
        val itemAnimator = DefaultItemAnimator()
        recyclerView?.setItemAnimator(itemAnimator)
        // Not cancellable, so the dialog stays until parseTextResponse or onTextLoadError
        // dismisses it.
        progressDialog = ProgressDialog(context)
        progressDialog!!.setMessage(getString(R.string.loading_data))
        progressDialog?.setCancelable(false)
        // Tapping the retry text repeats the whole load, including the network check.
        retryText?.setOnClickListener(View.OnClickListener { loadTexts() })
        loadTexts()
        initAds()
        loadAdMobBanner()
        loadInterstitialAd()
    }

    private fun loadTexts() {
        // Without a network, only the connection layout is shown; no request is made and no dialog
        // appears.
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val url = AppConfig.baseUrl + AppConfig.textStatusPath
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appPrefix
            params["secure_token_key"] = AppConfig.secureToken
            val textRequest = TextRequest(url, params, Response.Listener<JSONObject> { response -> parseTextResponse(response) },
                    Response.ErrorListener { error -> onTextLoadError(error) })
            // Turning off the cache makes every load go to the server instead of reusing an
            // earlier answer.
            textRequest.setShouldCache(false)
            // Each call builds its own request queue, so a retry does not share a queue with
            // earlier loads.
            Volley.newRequestQueue(context!!).add(textRequest)
        } else {
            connectionLayout?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Replaces the global textStatusList with the answer, so each visit shows each message once.
     */
    private fun parseTextResponse(response: JSONObject) {
        try {
            // A missing "data" array or "text_message" field throws JSONException, which the catch
            // below handles.
            val jsonArray = response.getJSONArray("data")
            val count = jsonArray.length()
            AppConfig.textStatusList.clear()
            messageCount = 0
            if (count > 0) {
                for (i in 0 until count) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    var namedCount = NamedCount()
                    namedCount.name = jsonObject.getString("text_message")
                    // An itemType of 1 marks a text entry. An itemType of 2 marks an inserted non-text
                    // slot, which TextDetailsActivity uses to hide the share buttons.
                    namedCount.itemType = 1
                    AppConfig.textStatusList.add(namedCount)
                    messageCount = messageCount + 1
                    // After every six messages an item of type 2 is inserted
                    if (messageCount == 6) {
                        namedCount = NamedCount()
                        namedCount.itemType = 2
                        AppConfig.textStatusList.add(namedCount)
                        // For example, 8 messages give 6 texts, one type-2 slot, then 2 texts.
                        messageCount = 0
                    }
                }
            }
            // The adapter is replaced on every successful parse; an empty "data" array gives an
            // empty list.
            if (recyclerView != null) {
                recyclerView!!.setAdapter(TextStatusAdapter(context!!, AppConfig.textStatusList))
            }
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
        } catch (e: JSONException) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Any Volley failure shows the connection layout and closes the dialog, leaving the current
     * list untouched.
     */
    private fun onTextLoadError(error: VolleyError) {
        connectionLayout?.visibility = View.VISIBLE
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * A Volley-style POST request that sends params as its body.
     */
    internal class TextRequest(url: String?, params: HashMap<String, String>?, listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?) : ApiRequest(Request.Method.POST, url, params, listener, errorListener)
    /**
     * Ignores v and leaves the screen through onBackPressed.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }
}
