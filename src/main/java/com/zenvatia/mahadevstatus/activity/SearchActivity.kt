/*
 * Searches videos by name and opens a tapped result in DetailActivity, showing an interstitial on
 * alternate opens. Query text from the SearchView is POSTed through Volley. Each JSON answer
 * rebuilds videoList with ad rows, which a two-column grid shows through SearchAdapter. A tap
 * enters through onVideoClick, which either opens DetailActivity directly or first tries an AdMob,
 * then a Unity, then a MoPub interstitial. These ads fill asynchronously: AdMob through
 * loadInterstitial, Unity through initUnityAds after an AdMob failure, and MoPub once its SDK
 * reports initialization. Which ad shows depends on what has loaded by the time of the tap.
 */
package com.zenvatia.mahadevstatus.activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SearchAdapter
import app.videostatus.ApiRequest
import app.videostatus.AppConfig
import app.videostatus.VideoItem
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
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
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class SearchActivity : AppCompatActivity()
{
    private var searchView: SearchView? = null
    var recyclerView: RecyclerView? = null
    private var connectionLayout: RelativeLayout? = null
    var noRecordLayout: RelativeLayout? = null
    private var searchLayout: RelativeLayout? = null
    /**
     * Cleared and refilled in place, never replaced, so SearchAdapter and results, which hold this
     * same list, see each new search.
     */
    val videoList = ArrayList<VideoItem>()
    /**
     * Counts videos since the last ad row; it is reset to 0 for each answer and after each ad row.
     */
    var adCounter = 0
    /**
     * An index into videoList, ad rows included, that openDetailActivity reads later, possibly
     * from the MoPub dismissal callback.
     */
    private var selectedPosition = 0
    var dialog: ProgressDialog? = null
    var mInterstitialAd: InterstitialAd? = null
    private var moPubInterstitial: MoPubInterstitial? = null
    private val TAG = "SearchActivity"

    companion object {
        /** The results the last tapped search result came from; DetailActivity shows them. */
        var results = ArrayList<VideoItem>()
    }

    /**
     * The position is stored first because the MoPub path opens DetailActivity only later, when
     * the ad is dismissed.
     */
    fun onVideoClick(position: Int) {
        selectedPosition = position
        // tapCount counts clicks here. It runs 1, 2, 1, 2… so an interstitial is tried on every
        // second video opened.
        if (AppConfig.tapCount == 2) {
            AppConfig.setTapCount(1)
            if (mInterstitialAd != null) {
                // On the AdMob and Unity paths DetailActivity is started before the ad, so the ad
                // is launched on top of it.
                openDetailActivity()
                mInterstitialAd?.show(this)
            } else if (UnityAds.isReady(AppConfig.interstitialAdName)) {
                openDetailActivity()
                UnityAds.show(this, AppConfig.interstitialAdName)
            } else {
                // moPubInterstitial is only set by the MoPub init callback; until then the video opens
                // with no ad.
                if (moPubInterstitial?.isReady == true) {
                    // openDetailActivity is not called here; the listener set in
                    // loadMoPubInterstitial calls it when this ad is dismissed.
                    moPubInterstitial!!.show()
                } else {
                    openDetailActivity()
                }
            }
            // A fresh AdMob ad is requested after every ad attempt, whichever network served it,
            // so one may be ready by the next second tap.
            loadInterstitial()
        } else {
            AppConfig.setTapCount(AppConfig.tapCount + 1)
            openDetailActivity()
        }
    }

    private fun openDetailActivity() {
        AppConfig.setVideoIndex(selectedPosition)
        val intent = Intent(this, DetailActivity::class.java)
        // DetailActivity pages through these results, from the tapped one
        results = videoList
        // position counts ad rows too: the seventh video sits at index 7 because index 6 is an ad
        // row.
        intent.putExtra("search", true)
        intent.putExtra("position", selectedPosition)
        // "VideoLink" carries videoUrl, the video_name link; "view" and "download" carry the counts.
        intent.putExtra("VideoLink", videoList[selectedPosition].videoUrl)
        intent.putExtra("VideoName", videoList[selectedPosition].title)
        intent.putExtra("view", videoList[selectedPosition].viewCount)
        intent.putExtra("download", videoList[selectedPosition].downloadCount)
        intent.putExtra("videoId", videoList[selectedPosition].videoId)
        startActivity(intent)
    }

    // every seventh cell spans the full row
    class SpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * With one ad row after each six videos, ad rows fall at 6, 13, 20 and so on, exactly
         * where (position + 1) % 7 is 0. Each ad therefore fills both spans of the two-column
         * grid, and each video takes one.
         */
        override fun getSpanSize(position: Int): Int {
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }

    fun backClick(view: View) {
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        connectionLayout = findViewById(R.id.layoutConnection)
        noRecordLayout = findViewById(R.id.layoutNorecord)
        searchLayout = findViewById(R.id.searchVideo)
        recyclerView = findViewById(R.id.listLatest)
        val txtRetry = findViewById<TextView>(R.id.txtRetry)
        // Not cancelable, so the spinner stays until searchVideos dismisses it on a response, a
        // parse error or a network error.
        dialog = ProgressDialog(this)
        dialog!!.setMessage(resources.getString(R.string.loading_data))
        dialog?.setCancelable(false)
        val mLayoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        mLayoutManager.setSpanSizeLookup(SpanSizeLookup())
        recyclerView?.setLayoutManager(mLayoutManager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())
             searchView = findViewById(R.id.searchView)
             // Expands the SearchView at start so the field is open for typing without a tap.
             searchView?.onActionViewExpanded()
             searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                          override fun onQueryTextSubmit(query: String): Boolean {
                               searchVideos(query)
                               // Returning false keeps SearchView's default submit handling.
                               return false
                              }
                         override fun onQueryTextChange(newText: String): Boolean {
                                   // Live search starts at four characters; each further keystroke
                                   // sends another request, and whichever answer is handled last
                                   // fills the grid.
                                   if (newText.length > 3) {
                                                searchVideos(newText)
                                      }
                              return false
                     }
                })
        // MoPub's init callback is what loads its interstitial, so this must run before the third
        // fallback can ever be set; the first AdMob request follows.
        initializeAds()
        loadInterstitial()
    }

    /**
     * Only fixes the method to POST; the URL, parameters and listeners pass straight to
     * ApiRequest.
     */
    class SearchRequest(url: String?, params: HashMap<String, String>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : ApiRequest(Request.Method.POST, url, params, listener, errorListener)
    /**
     * Each answer replaces the results in videoList, with an ad row after every six videos.
     */
    private fun searchVideos(searchName: String) {
        noRecordLayout?.visibility = View.GONE
        searchLayout?.visibility = View.GONE
        /**
         * Without a network only the connection view is shown; no request is sent and the previous
         * grid stays.
         */
        if (AppConfig.isNetworkAvailable(this)) {
            connectionLayout?.visibility = View.GONE
            dialog?.show()
            val searchRequest: SearchRequest = SearchRequest(
                        AppConfig.baseUrl + AppConfig.searchVideoPath,
                        object : HashMap<String, String>() {
                            init {

                                // Sends the app prefix as the category, the query text, and the
                                // token MainActivity put into AppConfig at startup.
                                put("category_name", AppConfig.appPrefix)
                                put("search_name", searchName)
                                put("secure_token_key", AppConfig.secureToken)
                            }
                        },
                        Response.Listener<JSONObject> { response: JSONObject ->
                            try {
                                val jsonArray = response.getJSONArray("data")
                                val resultCount = jsonArray.length()
                                videoList.clear()
                                adCounter = 0
                                if (resultCount > 0) {
                                    for (i in 0 until resultCount) {
                                        val jsonObject = jsonArray.getJSONObject(i)
                                        val videoItem = VideoItem()
                                        videoItem.videoId = jsonObject.getString("video_id") //video Id
                                        videoItem.title = jsonObject.getString("video_disp_name") //video Name
                                        videoItem.thumbnail = jsonObject.getString("video_thumbnail") //video thumbnail
                                        videoItem.videoUrl = jsonObject.getString("video_name") //video link
                                        videoItem.viewCount = jsonObject.getString("user_view") //videoview count
                                        videoItem.downloadCount = jsonObject.getString("user_download") //videoDownload count
                                        videoItem.itemType = 1
                                        videoList.add(videoItem)
                                        // For 13 results the list becomes videos 0–5, ad 6, videos
                                        // 7–12, ad 13 and video 14, which is 15 entries; 12
                                        // results end on an ad row.
                                        adCounter++
                                        if (adCounter == 6) {
                                            val ad = VideoItem()
                                            ad.itemType = 2
                                            videoList.add(ad)
                                            adCounter = 0
                                        }
                                    }
                                }
                                // An empty answer clears the grid and shows the "no record" view.
                                if (videoList.size > 0) {
                                    // Each answer gets a new adapter over the same videoList
                                    // instance.
                                    val searchAdapter = SearchAdapter(this@SearchActivity, videoList)
                                    recyclerView?.setAdapter(searchAdapter)
                                } else {
                                    recyclerView?.setAdapter(null)
                                    noRecordLayout?.visibility = View.VISIBLE
                                }
                                dialog?.dismiss()
                            } catch (e: JSONException) {
                                dialog?.dismiss()
                            }
                        },
                        Response.ErrorListener { dialog?.dismiss()
                        })
            // With caching off a repeated query always reaches the server; a new RequestQueue is
            // built for each search.
            searchRequest.setShouldCache(false)
            Volley.newRequestQueue(this).add(searchRequest)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    private fun initializeAds() {
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppConfig.moPubBannerUnitId).build(), createSdkListener())
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    private fun createSdkListener(): SdkInitializationListener {
        return SdkInitializationListener { loadMoPubInterstitial() }
    }

    /**
     * The load is asynchronous: mInterstitialAd still holds its previous value when this returns
     * and changes only in the callbacks. A failure clears it and brings in Unity through
     * initUnityAds.
     */
    private fun loadInterstitial() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
                this,
                AppConfig.adRewardUnitId,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // The mInterstitialAd reference will be null until an ad is loaded.
                        Log.d(TAG, "Ad was loaded.")
                        mInterstitialAd = interstitialAd
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(TAG, adError.message)
                        mInterstitialAd = null
                        initUnityAds()
                    }
                })
        mInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {

            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "Ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(TAG, "Ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "Ad showed fullscreen content.")
                mInterstitialAd = null
            }
        })
    }

    /**
     * Each call builds a new MoPubInterstitial that replaces the previous one. On dismissal it
     * preloads the next ad and then opens DetailActivity for the stored selectedPosition,
     * finishing the tap that showed the ad.
     */
    private fun loadMoPubInterstitial() {
        moPubInterstitial = MoPubInterstitial(this, AppConfig.moPubInterstitialUnitId)
        moPubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialFailed(interstitialAd: MoPubInterstitial, errorCode: MoPubErrorCode) {}
            override fun onInterstitialShown(interstitialAd: MoPubInterstitial) {}
            override fun onInterstitialLoaded(interstitialAd: MoPubInterstitial) {}
            override fun onInterstitialDismissed(interstitialAd: MoPubInterstitial) {
                loadMoPubInterstitial()
                openDetailActivity()
            }

            override fun onInterstitialClicked(interstitialAd: MoPubInterstitial) {}
        })
        moPubInterstitial!!.load()
    }

    /**
     * Adds a listener and then initializes Unity with the same settings as initializeAds; of the
     * listener's callbacks only the error one acts.
     */
    fun initUnityAds() {
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {}
            override fun onUnityAdsStart(placementId: String) {}
            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {}
            // A Unity ad error falls back to MoPub by creating a new interstitial. The listener
            // removes itself, as each failed AdMob load adds a new one.
            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
                UnityAds.removeListener(this)
                loadMoPubInterstitial()
            }
        })
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }
}
