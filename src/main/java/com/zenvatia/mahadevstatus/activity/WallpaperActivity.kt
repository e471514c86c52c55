/*
 * Fetches a list of wallpaper image names from the server and shows them in a two-column grid.
 * Every six wallpapers are followed by an ad placeholder that spans the full width. Tapping an
 * item opens the detail screen, and every other tap first tries a full-screen ad. onCreate sets up
 * the views, grid, progress dialog and the MoPub and Unity SDKs. Each onResume reloads the AdMob
 * banner and interstitial, then either reuses the shared AppConfig.categoryList or fetches it
 * again. A failed banner falls back from AdMob to Unity to MoPub, and a failed interstitial falls
 * back from AdMob to Unity to MoPub.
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

import app.adapters.WallpaperAdapter
import app.videostatus.ApiRequest
import app.videostatus.AppConfig
import app.videostatus.Category

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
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

class WallpaperActivity : AppCompatActivity() {
    private var adContainer: RelativeLayout? = null
    var context: Context? = null
    var progressDialog: ProgressDialog? = null
    /**
     * Counts wallpapers added since the last ad placeholder; it is reset at the start of each load
     * and after each placeholder.
     */
    var itemCount = 0
    /**
     * Holds the last tapped grid position so openWallpaperDetail can read it later, including from
     * the MoPub dismissal callback long after the tap.
     */
    private var selectedPosition = 0

    // Google AdMob Interstitial
    private var interstitialAd: InterstitialAd? = null

    // MoPub Ads
    private var moPubInterstitial: MoPubInterstitial? = null
    private var moPubBanner: MoPubView? = null

    // Unity Ads
    private var unityBanner: BannerView? = null
    var recyclerView: RecyclerView? = null
    private var retryText: TextView? = null
    private var connectionLayout: RelativeLayout? = null

    /**
     * Needs context, which onCreate assigns. With no network it only reveals connectionLayout,
     * which holds the retry text. Otherwise it posts the prefix and token, and the reply reaches
     * onWallpapersLoaded or onWallpapersError, both of which dismiss the dialog shown here.
     */
    private fun loadWallpapers() {
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val url = AppConfig.baseUrl + AppConfig.wallpaperPath
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appPrefix
            params["secure_token_key"] = AppConfig.secureToken
            val listener: Response.Listener<JSONObject> = Response.Listener { response ->
                onWallpapersLoaded(response)
            }
            val errorListener: Response.ErrorListener = Response.ErrorListener { error ->
                onWallpapersError(error)
            }
            val request = WallpaperRequest(url, params, listener, errorListener)
            // Volley skips its response cache for this request, so a retry or a reload always goes
            // to the network.
            request.setShouldCache(false)
            // A new request queue is built for each load.
            Volley.newRequestQueue(context!!).add(request)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Adds nothing to ApiRequest except fixing the method to POST.
     */
    internal class WallpaperRequest(
        url: String?,
        params: HashMap<String, String>?,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) : ApiRequest(Request.Method.POST, url, params, listener, errorListener)
    /**
     * Turns each element of "data" into a type 1 Category whose name is that element's "image"
     * string.
     */
    private fun onWallpapersLoaded(response: JSONObject) {
        try {
            val jsonArray = response.getJSONArray("data")
            val jsonLen=jsonArray.length()
            AppConfig.categoryList.clear()
            itemCount = 0
            // An empty "data" array empties the list but still rebuilds the adapter and dismisses the
            // dialog; a missing "data" key raises JSONException, which only dismisses the dialog.
            if (jsonLen>0)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val category = Category()
                    category.name = jsonObject.getString("image")
                    category.itemType = 1
                    // The shared list was cleared above, so each load replaces what an earlier
                    // load left there.
                    AppConfig.categoryList.add(category)
                    itemCount++
                    // After every six wallpapers a type 2 item is inserted
                    if (itemCount == 6) {
                        val adCategory = Category()
                        adCategory.itemType = 2
                        AppConfig.categoryList.add(adCategory)
                        // Worked example: 13 images give 15 items, with placeholders at indices 6
                        // and 13. These are exactly the indices that GridSpanSizeLookup widens to
                        // two columns.
                        itemCount = 0
                    }
                }
            if (recyclerView != null)
                // The adapter gets the shared list itself, the same object that onResume later
                // hands to a fresh adapter.
                recyclerView!!.adapter = WallpaperAdapter(context!!, AppConfig.categoryList)
            progressDialog?.dismiss()
        } catch (e: JSONException) {
            progressDialog?.dismiss()
        }
    }

    private fun onWallpapersError(error: VolleyError) {
        progressDialog?.dismiss()
    }

    /**
     * When MoPub finishes initializing, its listener loads the first MoPub interstitial. Unity is
     * initialized here without a listener; initUnityAds initializes it again with one.
     */
    private fun initAds() {
        // Initialize MoPub SDK
        val sdkConfiguration: SdkConfiguration = SdkConfiguration.Builder(AppConfig.moPubBannerUnitId).build()
        MoPub.initializeSdk(this, sdkConfiguration, createSdkInitListener())

        // Initialize Unity SDK
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    private fun createSdkInitListener(): SdkInitializationListener {
        return SdkInitializationListener { onSdkInitialized() }
    }

    private fun onSdkInitialized() {
        loadMoPubInterstitial()
    }

    /**
     * Loads an Interstitial Ad
     */
    private fun loadInterstitialAd() {
        // Create an ad request.
        val adRequest: AdRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            this,
            AppConfig.adRewardUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                // Clearing the field makes onItemClicked skip AdMob. initUnityAds then readies
                // Unity, and a Unity error passes on to MoPub.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error
                    Log.d(logTag, adError.message)
                    interstitialAd = null
                    initUnityAds()
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    Log.d(logTag, "Ad was loaded.")
                    interstitialAd = ad
                }
            }
        )

        // The callback is attached only to an ad already held in the field when this runs.
        // Clearing the field once the ad shows makes later taps fall through to Unity or MoPub
        // until a new AdMob ad loads.
        if (interstitialAd != null) {
            interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d(logTag, "Ad failed to show.")
                }

                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(logTag, "Ad was dismissed.")
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(logTag, "Ad showed fullscreen content.")
                    interstitialAd = null
                }
            })
        }
    }

    /**
     * Runs on every onResume. The container is emptied first so only one banner is ever attached.
     */
    private fun loadAdMobBanner() {
        adContainer?.removeAllViews()
        val adView: BaseAdView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(AppConfig.adBannerUnitId)

        adContainer?.addView(adView)

        // Set the Ad Listener to know what's happening
        adView.setAdListener(object : AdListener() {
            override fun onAdClicked() {
            }

            override fun onAdOpened() {
            }

            // Starts the banner chain: a Unity failure in turn loads a MoPub banner.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner()
            }

            override fun onAdLoaded() {
            }

            override fun onAdClosed() {
            }
        })

        // Start loading the ad
        val adRequest: AdRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Creates a fresh MoPubInterstitial on each call and replaces the field. It is called after
     * SDK init, after a Unity error and after each dismissal.
     */
    private fun loadMoPubInterstitial() {
        moPubInterstitial = MoPubInterstitial(this, AppConfig.moPubInterstitialUnitId)
        moPubInterstitial!!.setInterstitialAdListener(createInterstitialListener())
        moPubInterstitial!!.load()
    }

    private fun createInterstitialListener(): MoPubInterstitial.InterstitialAdListener {
        return object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(mpInterstitial: MoPubInterstitial) {
            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
            }

            /**
             * The MoPub branch of onItemClicked does not open the detail screen itself. The screen
             * opens here, after the ad closes.
             */
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                loadMoPubInterstitial()
                openWallpaperDetail()
            }
        }
    }

    // UNITY BANNER

    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        // 320x50 is the same size as AdSize.BANNER, so the container keeps its height across the
        // fallback.
        unityBanner = BannerView(this, AppConfig.bannerAdName, UnityBannerSize(320, 50))
        unityBanner!!.setListener(object : BannerView.IListener {
            override fun onBannerLeftApplication(bannerView: BannerView) {
            }

            override fun onBannerClick(bannerView: BannerView) {
            }

            // The last step of the banner chain; a MoPub failure is not handled further.
            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override fun onBannerLoaded(bannerView: BannerView) {
            }
        })
        unityBanner?.load()
        adContainer?.addView(unityBanner)
    }

    // MoPub BANNER

    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        moPubBanner = MoPubView(this)
        moPubBanner!!.setAdUnitId(AppConfig.moPubBannerUnitId)
        moPubBanner!!.loadAd()
        adContainer?.addView(moPubBanner)
    }

    /**
     * Wired to retryText in onCreate and re-runs the whole load, including the network check.
     */
    private fun onRetryClicked(view: View) {
        loadWallpapers()
    }

    /**
     * Opens Wallpaper Detail
     */
    private fun openWallpaperDetail() {
        // wallpaperIndex records the opened position so onResume can scroll back to it on return.
        AppConfig.setWallpaperIndex(selectedPosition)
        val intent = Intent(this, WallpaperDetailActivity::class.java)
        intent.putExtra("pos", selectedPosition)
        startActivity(intent)
    }

    /**
     * Called when an Item has clicked by the user
     */
    fun onItemClicked(position: Int) {
        selectedPosition = position
        // tapCount alternates between 1 and 2 across clicks, so an interstitial is tried on every
        // second click only; other clicks open the detail screen directly.
        if (AppConfig.tapCount == 2) {
            // Example: a tap with tapCount 2 sets it to 1 and tries an ad. The next tap sees 1,
            // raises it to 2 and opens the detail screen directly.
            AppConfig.setTapCount(1)
            if (interstitialAd != null) {
                openWallpaperDetail()
                interstitialAd?.show(this)
            } else if (UnityAds.isReady(AppConfig.interstitialAdName)) {
                openWallpaperDetail()
                UnityAds.show(this, AppConfig.interstitialAdName)
            } else if (moPubInterstitial?.isReady() == true) {
                moPubInterstitial!!.show()
            } else {
                openWallpaperDetail()
            }
            // Starts a new AdMob load whichever branch ran, so a later ad tap may find an ad
            // ready.
            loadInterstitialAd()
        } else {
            AppConfig.setTapCount(AppConfig.tapCount + 1)
            openWallpaperDetail()
        }
    }

    /**
     * Lets outside code replace or clear the ad that onItemClicked checks first.
     */
    fun setInterstitialAd(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }

    // Every seventh item spans both columns
    class GridSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Positions 6, 13, 20 and so on return 2, so in the two-column grid each of these
            // items sits alone on its row.
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }

    /**
     * Called when an AdMob interstitial fails to load. The listener removes itself on its first
     * Unity error and then loads a MoPub interstitial.
     */
    fun initUnityAds() {
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {
            }

            override fun onUnityAdsStart(placementId: String) {
            }

            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
            }

            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
                UnityAds.removeListener(this)
                loadMoPubInterstitial()
            }
        })
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper)
        // Must be set before loadWallpapers or an adapter runs, since both dereference context
        // with !!.
        context = this
        // wallpaperIndex is reset so a fresh screen starts scrolled to the top.
        AppConfig.setWallpaperIndex(0)

        // Setup UI
        connectionLayout = findViewById(R.id.layoutConnection)
        recyclerView = findViewById(R.id.listLatest)
        retryText = findViewById(R.id.txtRetry)
        adContainer = findViewById<RelativeLayout>(R.id.layoutAdv)

        val layoutManager =
            GridLayoutManager(context, 2/*gridview column*/, RecyclerView.VERTICAL, false)
        // Makes the placeholder positions that onWallpapersLoaded produces span the full row.
        layoutManager.setSpanSizeLookup(GridSpanSizeLookup())

        if (recyclerView != null) recyclerView!!.layoutManager = layoutManager
        if (recyclerView != null) recyclerView!!.itemAnimator = DefaultItemAnimator()
        progressDialog = ProgressDialog(context)
        progressDialog!!.setMessage("Loading Data")
        // The dialog cannot be cancelled by the user, so it stays until a response or an error
        // dismisses it.
        progressDialog?.setCancelable(false)
        retryText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onRetryClicked(view)
            }
        })
        initAds()
    }

    override fun onResume() {
        super.onResume()

        // Show AdMob Banner
        loadAdMobBanner()

        // Load Interstitial Ad
        loadInterstitialAd()
        // A list with more than one item is treated as already loaded in this process and reused,
        // scrolled to the position saved by openWallpaperDetail. An empty list, as after an empty
        // "data" reply, or a single-item list makes every resume fetch again.
        if (AppConfig.categoryList.size > 1) {
            if (recyclerView != null) recyclerView!!.adapter = WallpaperAdapter(context!!, AppConfig.categoryList)
            recyclerView?.layoutManager?.scrollToPosition(AppConfig.wallpaperIndex)
        } else {
            loadWallpapers()
        }
    }

    fun openSearch(view: View) {
        // Performs back navigation through onBackPressed.
        onBackPressed()
    }

    /**
     * Initialized when the activity is constructed, so it is set before any ad callback logs with
     * it, even though it is declared last.
     */
    private val logTag: String = "WallpaperActivity"
}
