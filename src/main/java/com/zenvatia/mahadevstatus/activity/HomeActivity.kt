/*
 * Runs the main menu: its buttons open the video, wallpaper and text screens, and back opens the
 * exit screen, with an interstitial shown when one is ready. onCreate initializes MoPub and Unity,
 * fetches the promoted-app list when it is nearly empty, and shows a first-run disclaimer and a
 * periodic rating prompt. onResume rebuilds the banner chain and loads an AdMob interstitial. Each
 * menu action stores a code in pendingTarget and calls showAd. showAd shows the first ready
 * interstitial and calls launchNextScreen, which opens the activity for that code and reloads the
 * AdMob ad. On the MoPub path, launchNextScreen runs only after the ad is dismissed.
 */
package com.zenvatia.mahadevstatus.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.videostatus.ApiRequest
import app.videostatus.AppConfig
import app.videostatus.AppPrefs
import com.android.volley.Request
import com.android.volley.Response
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
import java.util.HashMap

class HomeActivity : AppCompatActivity(), IUnityAdsListener {
    private var interstitialAd: InterstitialAd? = null
    private var mopubInterstitial: MoPubInterstitial? = null
    private var mopubBanner: MoPubView? = null
    private var unityBanner: BannerView? = null
    /**
     * Codes read by launchNextScreen: 1 video, 2 wallpaper, 3 text, 4 exit. Any other value,
     * including the initial 0, opens nothing. The code must stay set until a MoPub interstitial is
     * dismissed, because the screen opens only then.
     */
    private var pendingTarget = 0
    private var adContainer: RelativeLayout? = null
    private var context: Context? = null
    private var prefs: AppPrefs? = null
    private val tag: String = "HomeActivity"


    /**
     * Posts the two form fields to baseUrl + adsAppPath and hands the JSON reply to parseAdList.
     * With no network nothing is sent, and request errors are ignored. Each call creates its own
     * Volley queue.
     */
    private fun fetchAdList() {
        if (AppConfig.isNetworkAvailable(context!!)) {
            val url = AppConfig.baseUrl + AppConfig.adsAppPath
            var params: HashMap<String, String> = HashMap()
            params.put("application_id", AppConfig.versionCode)
            params.put("secure_token_key", AppConfig.secureToken)
            val jsonRequest: AdListRequest =
                AdListRequest(url,
                    params,
                    Response.Listener<JSONObject> { parseAdList(it) },
                    Response.ErrorListener { })
            // Disabling the cache makes Volley send each request to the server instead of
            // answering from a stored response.
            jsonRequest.setShouldCache(false)
            val requestQueue = Volley.newRequestQueue(context!!)
            requestQueue.add(jsonRequest)
        }
    }

    /**
     * Appends one map per element of "data" (name, store_link, icon) to AppConfig.adsAppList, the
     * list that ExitActivity's grid shows. A missing key throws, and the catch swallows it. For
     * example, with three elements where the second lacks "icon", only the first is added.
     */
    private fun parseAdList(obj: JSONObject) {
        try {
            val appArray = obj.getJSONArray("data")
            var i = 0
            val appCount = appArray.length()
            // The do-while body runs once before its test, so without this guard an empty array
            // would still call getJSONObject(0) and throw.
            if (appCount > 0) {
                do {
                    val appObject = appArray.getJSONObject(i++)
                    val map: HashMap<String, String?> = HashMap<String, String?>()
                    map["name"] = appObject.getString("name")
                    map["store_link"] = appObject.getString("store_link")
                    map["icon"] = appObject.getString("icon")
                    AppConfig.adsAppList.add(map)
                } while (i < appCount)
            }

        } catch (e: JSONException) {
        }
    }
    /**
     * Fixes the HTTP method to POST and passes the other arguments straight to ApiRequest.
     */
    class AdListRequest(
        url: String,
        params: HashMap<String, String>,
        listener: Response.Listener<JSONObject>?,
        errorListener: Response.ErrorListener?
    ) : ApiRequest(Request.Method.POST, url, params, listener, errorListener)

    /**
     * Finishing MoPub initialization triggers loadMopubInterstitial through createSdkListener.
     * Unity is initialized here without a listener, and initUnityAds adds one later.
     */
    private fun initAds() {
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppConfig.moPubBannerUnitId).build(), createSdkListener())
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    private fun createSdkListener(): SdkInitializationListener {
        return SdkInitializationListener {
            loadMopubInterstitial()
        }
    }

    /**
     * Loads asynchronously with adRewardUnitId. Success stores the ad for showAd. Failure clears
     * it and calls initUnityAds, which makes Unity's error callback the route to the MoPub
     * interstitial. Runs on every onResume and after every launchNextScreen.
     */
    private fun loadInterstitial() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, AppConfig.adRewardUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(tag, adError.message)
                interstitialAd = null
                initUnityAds()
            }
            override fun onAdLoaded(ad: InterstitialAd) {
                Log.d(tag, "Ad was loaded.")
                interstitialAd = ad
            }
        })

        interstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {

                override fun onAdDismissedFullScreenContent() {
                    Log.d(tag, "Ad was dismissed.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d(tag, "Ad failed to show.")
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(tag, "Ad showed fullscreen content.")
                    // Clearing the field after the ad is shown makes showAd skip AdMob until
                    // another load succeeds.
                    interstitialAd = null;
                }

        }
    }

    /**
     * Same AdMob, Unity, MoPub banner chain as on the exit screen. onResume calls it, so the
     * banner is rebuilt each time this screen returns.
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
     * Each call replaces mopubInterstitial with a new instance. It is called when MoPub finishes
     * initializing, when Unity reports an error, and after each dismissal.
     */
    private fun loadMopubInterstitial() {
        mopubInterstitial = MoPubInterstitial(this, AppConfig.moPubInterstitialUnitId)
        mopubInterstitial?.setInterstitialAdListener(object :
            MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(moPubInterstitial: MoPubInterstitial) {

            }

            override fun onInterstitialFailed(moPubInterstitial: MoPubInterstitial, moPubErrorCode: MoPubErrorCode) {
                Log.e("Mopub", moPubErrorCode.name + "")
            }

            override fun onInterstitialShown(moPubInterstitial: MoPubInterstitial) {

            }

            override fun onInterstitialClicked(moPubInterstitial: MoPubInterstitial) {

            }

            // Reloads first so a fresh ad is ready next time, then opens the screen stored in
            // pendingTarget. This is the only path where navigation waits for the ad to close.
            override fun onInterstitialDismissed(moPubInterstitial: MoPubInterstitial) {
                loadMopubInterstitial()
                launchNextScreen()
            }
        })
        mopubInterstitial?.load()

    }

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
     * Last banner fallback, with no listener, so a failure here ends the chain.
     */
    private fun loadMopubBanner() {
        adContainer?.removeAllViews()
        mopubBanner = MoPubView(this)
        mopubBanner?.setAdUnitId(AppConfig.moPubBannerUnitId)
        mopubBanner?.loadAd()
        adContainer?.addView(mopubBanner)
    }



    // Tries AdMob, then Unity, then MoPub; the MoPub path opens the next screen once the ad is dismissed
    private fun showAd(target: Int) {
        // For AdMob and Unity, launchNextScreen runs before the show call, so navigation does not
        // wait for the ad. If nothing is ready, the final branch just navigates.
        if (interstitialAd != null) {
            launchNextScreen()
            interstitialAd?.show(this)
        } else if (UnityAds.isReady(AppConfig.interstitialAdName)) {
            launchNextScreen()
            UnityAds.show(this,AppConfig.interstitialAdName)
        } else if (mopubInterstitial != null && mopubInterstitial!!.isReady) {
            mopubInterstitial!!.show()
        } else {
            launchNextScreen()
        }
    }

    /**
     * Registers this activity for Unity callbacks, so a Unity error can start the MoPub
     * interstitial load. onDestroy removes the registration.
     */
    fun initUnityAds(){
        UnityAds.addListener(this)
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    /**
     * Worked case: openWallpaper sets 2, so WallpaperActivity starts and a new AdMob interstitial
     * load begins for the next action.
     */
    fun launchNextScreen() {
        when (pendingTarget) {
            1 -> startActivity(Intent(this, VideoActivity::class.java))
            2 -> startActivity(Intent(this, WallpaperActivity::class.java))
            3 -> startActivity(Intent(this, TextActivity::class.java))
            // Code 4 comes only from onBackPressed. It opens ExitActivity and leaves this activity
            // in the stack.
            4 -> startActivity(Intent(context, ExitActivity::class.java))
        }
        loadInterstitial()
    }
    fun setInterstitialAd(ad: InterstitialAd?) {
        interstitialAd = ad
    }

    fun moreApp(v: View) {
        startActivity(Intent(Intent.ACTION_VIEW
            , Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")))

    }

    /**
     * super is not called, so back never closes the menu directly. It goes through showAd to the
     * exit screen.
     */
    override fun onBackPressed() {
        pendingTarget = 4
        showAd(pendingTarget)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        context = this
        prefs = AppPrefs.getInstance(this)
        prefs?.loadPreferences()
        adContainer = findViewById<RelativeLayout>(R.id.layoutAdv)
        initAds()
        // The list lives in AppConfig, so once it holds two or more entries, later onCreate calls
        // skip the fetch.
        if (AppConfig.adsAppList.size <= 1) {
            fetchAdList()
        }
        // Only the OK button writes 1 to the first-run flag. Closing the dialog any other way
        // leaves it at 0, so the disclaimer returns on the next launch.
        if (AppPrefs.getFirstRun() == 0) {
            AlertDialog.Builder(this)
                .setTitle("Disclaimer")
                .setMessage("All videos/images are for entertainment purpose only. All videos/images are downloaded from internet and from social media, if you have any issue with any video/image then please contact us with video/image details. We will remove that video/image from this. Enjoy Watching Video/image. We will add more videos/images daily.")
                .setPositiveButton("Ok") { dialog, id ->
                    prefs?.putInt(AppPrefs.getFirstKey(), 1)
                }.show()
        }
        // Skipped for good once the rated flag is set. Otherwise the stored count goes 0→1→2 over
        // three creates; the third create sees 2, shows the prompt and stores 0, so the prompt
        // appears on every third create. RATE NOW sets the flag even when the store cannot open,
        // and LATER leaves the cycle running.
        if (!AppPrefs.getIsRateusDone()!!) {
            var nextCount = 0
            if (AppPrefs.getRateusCount() == 2) {
                nextCount = 0
                AlertDialog.Builder(this)
                    .setTitle("Rate this app")
                    .setMessage("If you are enjoying Mahadev Video Status, Please take a moment to rate it.Thanks !")
                    .setPositiveButton("RATE NOW") { dialog, id ->
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                        marketIntent.data = Uri.parse("market://details?id=$packageName")
                        try { startActivity(marketIntent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(this, "Play Store is not installed", Toast.LENGTH_SHORT).show()
                        }
                        prefs?.putBoolean(AppPrefs.getIsRateusKey(), true)
                    }
                    .setNegativeButton("LATER") { dialog, id ->

                    }.show()
            } else {
                nextCount = AppPrefs.getRateusCount() + 1
            }
            prefs?.putInt(AppPrefs.getRateusCountKey(), nextCount)
        }
    }

    override fun onDestroy ()
    {
        // Removes the registration made by initUnityAds, so Unity callbacks stop reaching this
        // destroyed activity.
        UnityAds.removeListener(this);
        super.onDestroy ();
    }

    override fun onResume() {
        super.onResume()
        // Any exception from the banner or interstitial setup is swallowed, so ad trouble cannot
        // stop the screen from resuming.
        try{
            loadAdmobBanner()
            loadInterstitial()
        }catch (ex: Exception){

        }
    }

    override fun onUnityAdsReady(placementId: String?) {
    }

    /**
     * Third interstitial tier: a Unity error starts a MoPub interstitial load.
     */
    override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
        loadMopubInterstitial()
    }

    override fun onUnityAdsFinish(placementId: String?, result: UnityAds.FinishState?) {
    }

    override fun onUnityAdsStart(placementId: String?) {
    }


    /**
     * Code 1 opens VideoActivity after showAd.
     */
    fun openCamera(v: View) {
        pendingTarget = 1
        showAd(pendingTarget)
    }

    fun openTextStatus(v: View) {
        pendingTarget = 3
        showAd(pendingTarget)

    }

    fun openWallpaper(v: View) {
        pendingTarget = 2
        showAd(pendingTarget)
    }

    fun openPrivacy(v: View) {
        startActivity(Intent(this, PrivacyActivity::class.java))
    }

    /**
     * The market scheme needs a store app to handle it. Without one, a toast is shown instead.
     */
    fun rateUs(v: View) {
        try { startActivity(Intent(Intent.ACTION_VIEW
            , Uri.parse("market://details?id=" + context?.packageName)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Play Store is not installed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shares plain text made of the app name and a store link through a chooser, so the user picks
     * the target app.
     */
    fun shareApp(v: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
            context?.resources?.getString(R.string.app_name))
        shareIntent.putExtra(Intent.EXTRA_TEXT, "\nDownload "
                + context?.resources?.getString(R.string.app_name)
                + " App for Lattest Video Status\n\n"
                + "https://play.google.com/store/apps/details?id="
                + "com.example.videostatus" + " " + "\n\n")
        startActivity(Intent.createChooser(shareIntent,"choose one"))
    }
}
