/*
 * Shows a two-column grid of videos fetched page by page from a POST endpoint. Each page is
 * appended to the shared AppConfig.videoList, with a full-width ad row inserted after every sixth
 * video. onCreateView sets up the grid, scroll paging, the retry text and the ad SDKs. onResume
 * then either reuses the list already held in AppConfig and scrolls to the saved index, or calls
 * loadVideos for the first page; after that, scrolling drives loadNextPage. Taps go through
 * onItemClick, which counts them in AppConfig and at set intervals tries an AdMob, Unity Ads or
 * MoPub interstitial before DetailActivity opens for the tapped position.
 */
package download

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenvatia.mahadevstatus.R
import com.zenvatia.mahadevstatus.activity.DetailActivity
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import org.json.JSONException
import org.json.JSONObject

import java.util.HashMap

import app.adapters.LatestAdapter
import app.videostatus.ApiRequest
import app.videostatus.AppConfig
import app.videostatus.VideoItem

/**
 * State here is shared by the Volley callbacks, the scroll listener and the click handler. Volley
 * delivers responses on the main thread, so all of them touch these fields from the same thread.
 */
class LatestVideosFragment : Fragment() {
    var progressDialog: ProgressDialog? = null
        private set
    var adapter: LatestAdapter? = null
    /**
     * Holds the loaded AdMob interstitial. Null means none is ready, which makes onItemClick fall
     * through to Unity Ads and then MoPub.
     */
    var interstitialAd: InterstitialAd? = null
    var recyclerView: RecyclerView? = null
        private set
    private var connectionLayout: RelativeLayout? = null
    private var retryText: TextView? = null
    /**
     * Index into AppConfig.videoList of the last tapped item. It is kept in a field because the
     * MoPub path opens the detail page later, from the dismiss callback.
     */
    private var selectedPosition = 0
    /**
     * Counts videos added since the last ad row and is not reset between pages. A page of 10
     * videos leaves it at 4, so the next page gets its ad after only 2 more videos. This keeps ad
     * rows at list indices 6, 13 and 20, which matches the span lookup in onCreateView.
     */
    var adCounter = 0
    private var mopubInterstitial: MoPubInterstitial? = null
    private var context: Context? = null
        private set
    private var activity: Activity? = null
    private var totalItemCount = 0
    private var firstVisibleItem: Int = 0
    private var visibleItemCount = 0
    /**
     * Next page to request. It starts at 1 and only advances after a response parses, so a failed
     * request asks for the same page again.
     */
    var pageNo = 1
    var canLoadMore = true

    // LOADING DATA
    private fun loadVideos() {
        // Without a network nothing is requested; the connection layout with its retry text is
        // shown instead, and tapping retry calls this method again.
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            val url: String = AppConfig.baseUrl + AppConfig.videoPath
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appPrefix
            params["secure_token_key"] = AppConfig.secureToken
            params["pagination"] = "yes"
            params["page_no"] = pageNo.toString()

            val videoRequest: ApiRequest = object : ApiRequest(
                Request.Method.POST, url, params, Response.Listener<JSONObject> { response ->
                    try {
                        // getJSONArray and each getString throw JSONException when a key is
                        // missing. Videos added before the throw stay in AppConfig.videoList,
                        // while the adapter, pageNo and canLoadMore are left as they were.
                        val videoArray = response.getJSONArray("data")
                        val length = videoArray.length()
                        if (length > 0) {
                            var i = 0
                            while (i < length) {
                                val videoObject = videoArray.getJSONObject(i)
                                val videoItem = VideoItem()
                                videoItem.videoId = videoObject.getString("video_id")
                                videoItem.title = videoObject.getString("video_disp_name")
                                videoItem.thumbnail = videoObject.getString("video_thumbnail")
                                videoItem.videoUrl = videoObject.getString("video_name")
                                videoItem.viewCount = videoObject.getString("user_view")
                                videoItem.downloadCount = videoObject.getString("user_download")
                                // itemType 1 marks a video row and 2 an ad row; LatestAdapter
                                // receives both kinds through the same list.
                                videoItem.itemType = 1
                                AppConfig.videoList.add(videoItem)
                                adCounter++
                                if (adCounter == 6) {
                                    val adItem = VideoItem()
                                    adItem.itemType = 2
                                    AppConfig.videoList.add(adItem)
                                    adCounter = 0
                                }
                                i++
                            }
                        }
                        // A fresh adapter is attached even when the page is empty, so the grid
                        // shows whatever AppConfig.videoList already holds.
                        adapter = LatestAdapter(context!!, AppConfig.videoList, this@LatestVideosFragment)
                        recyclerView?.setAdapter(adapter)
                        pageNo += 1
                        canLoadMore = true
                        progressDialog?.dismiss()
                    } catch (e: JSONException) {
                        progressDialog?.dismiss()
                    }
                }, Response.ErrorListener {
                    // A network or server error only closes the dialog; pageNo is unchanged, and
                    // unlike loadNextPage, canLoadMore is not touched.
                    progressDialog?.dismiss()
                }) {}
            // With caching off, every page request goes to the server; each call also builds its
            // own request queue through Volley.newRequestQueue.
            videoRequest.setShouldCache(false)
            Volley.newRequestQueue(context!!).add(videoRequest)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Sends the same request and parses it the same way as loadVideos, but appends to the adapter
     * already attached and reports the change with notifyDataSetChanged. If adapter is still null,
     * the items reach the list but the grid is not notified.
     */
    private fun loadNextPage() {
        if (AppConfig.isNetworkAvailable(context!!)) {
            connectionLayout?.visibility = View.GONE
            progressDialog?.show()
            //VIDEOS URL
            val url: String = AppConfig.baseUrl + AppConfig.videoPath
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appPrefix
            params["secure_token_key"] = AppConfig.secureToken
            params["pagination"] = "yes"
            params["page_no"] = pageNo.toString()


            val videoRequest: ApiRequest = object : ApiRequest(
                Request.Method.POST, url, params, Response.Listener<JSONObject> { response ->
                    try {
                        val videoArray = response.getJSONArray("data")
                        val length = videoArray.length()
                        if (length > 0) {
                            var i = 0
                            while (i < length) {
                                val videoObject = videoArray.getJSONObject(i)
                                val videoItem = VideoItem()
                                videoItem.videoId = videoObject.getString("video_id")
                                videoItem.title = videoObject.getString("video_disp_name")
                                videoItem.thumbnail = videoObject.getString("video_thumbnail")
                                videoItem.videoUrl = videoObject.getString("video_name")
                                videoItem.viewCount = videoObject.getString("user_view")
                                videoItem.downloadCount = videoObject.getString("user_download")
                                videoItem.itemType = 1
                                AppConfig.videoList.add(videoItem)
                                adCounter++
                                if (adCounter == 6) {
                                    val adItem = VideoItem()
                                    adItem.itemType = 2
                                    AppConfig.videoList.add(adItem)
                                    adCounter = 0
                                }
                                i++
                            }
                        }
                        adapter?.notifyDataSetChanged()
                        pageNo += 1
                        canLoadMore = true
                        progressDialog?.dismiss()
                    } catch (e: JSONException) {
                        progressDialog?.dismiss()
                    }
                }, Response.ErrorListener {
                    progressDialog?.dismiss()
                    // Re-enabling paging on a network error lets the next downward scroll request
                    // the same page again.
                    canLoadMore = true
                }) {}
            videoRequest.setShouldCache(false)
            Volley.newRequestQueue(context!!).add(videoRequest)
        } else {
            connectionLayout?.visibility = View.VISIBLE
        }
    }

    // ADMOB FULL SCREEN AD
    private fun loadAdmobInterstitial() {
        // Starts an asynchronous AdMob load; the callback below later sets or clears
        // interstitialAd.
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            context,
            AppConfig.adRewardUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                // On load failure the interstitial slot is cleared and Unity Ads is set up as the next
                // fallback, whose own error in turn loads MoPub.
                override  fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error
                    interstitialAd = null

                    initUnityAds()
                }

                override  fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad

                }
            })
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {

            override fun onAdFailedToShowFullScreenContent(adError: AdError?){

            }


            override fun onAdDismissedFullScreenContent() {
            }

            override  fun onAdShowedFullScreenContent() {
                // Set the ad reference to null so the ad is not shown a second time.
                interstitialAd = null
            }
        })
    }

    // MOPUB FULL SCREEN AD
    private fun loadMoPubInterstitial() {
        // A new MoPubInterstitial replaces the previous one on every call. load is asynchronous,
        // and onItemClick checks readiness later through isReady.
        mopubInterstitial = MoPubInterstitial(requireActivity(), AppConfig.moPubInterstitialUnitId)
        mopubInterstitial!!.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
                // Called when an interstitial has failed to load for whatever reason.
            }

            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                // Called when an interstitial is loaded and ready to be shown.
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                // Called immediately before being presented on screen.
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
                // Called when the interstitial is clicked.
            }

            // On the MoPub path onItemClick does not open the detail page itself, so it is opened
            // here once the ad closes, and another interstitial is loaded for the next ad turn.
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                openDetailActivity()
                loadMoPubInterstitial()
            }
        }
        mopubInterstitial!!.load()
    }

    // UNITY ADS FULL SCREEN AD
    fun initUnityAds() {
        // A listener is added on every call and removes itself only on an error, which then moves
        // the fallback on to MoPub.
        UnityAds.addListener(object : IUnityAdsListener{
            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
                UnityAds.removeListener(this)
                loadMoPubInterstitial()
            }

            override fun onUnityAdsStart(placementId: String) {

            }

            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {}
            override fun onUnityAdsReady(placementId: String) {

            }
        })

        UnityAds.initialize(context, AppConfig.appId, AppConfig.isDebug)
    }

    // MOPUB AND UNITY ADS SDK SETUP
    private fun initAds() {
        // MoPub is initialised with the banner unit id. Its completion listener loads the first
        // MoPub interstitial, so a MoPub ad can only become ready after that callback runs.
        val sdkConfiguration = SdkConfiguration.Builder(
            AppConfig.moPubBannerUnitId
        )
            .build()
        MoPub.initializeSdk(context!!, sdkConfiguration, createSdkInitListener())


        //Unity Ads
        UnityAds.initialize(context, AppConfig.appId, AppConfig.isDebug)
    }

    private fun createSdkInitListener(): SdkInitializationListener {
        return SdkInitializationListener { loadMoPubInterstitial() }
    }


    // OPENING DETAILS PAGE
    private fun openDetailActivity() {
        // Storing the index in AppConfig lets onResume scroll back to this item when the user
        // returns from the detail page.
        AppConfig.setVideoIndex(selectedPosition)
        //Get Video Details
        val detailIntent: Intent = Intent(
            context,
            DetailActivity::class.java
        )
        detailIntent.putExtra("position", selectedPosition)
        // Every extra is read from the item at selectedPosition in the shared list, so the
        // position must lie inside AppConfig.videoList.
        detailIntent.putExtra("VideoLink", AppConfig.videoList.get(selectedPosition).videoUrl)
        detailIntent.putExtra("VideoName", AppConfig.videoList.get(selectedPosition).title)
        detailIntent.putExtra("view", AppConfig.videoList.get(selectedPosition).viewCount)
        detailIntent.putExtra("download", AppConfig.videoList.get(selectedPosition).downloadCount)
        detailIntent.putExtra("videoId", AppConfig.videoList.get(selectedPosition).videoId)
        if (context != null)
            context!!.startActivity(detailIntent)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.fragment_latest, container, false)
        // Both fields keep the host activity, which is used for the dialog, requests, intents and
        // showing ads.
        context = getActivity()
        activity = getActivity()
        // The saved scroll position is reset to the top each time the view is created.
        AppConfig.setVideoIndex(0)
        connectionLayout = rootView.findViewById(R.id.layoutConnection)
        recyclerView = rootView.findViewById(R.id.listLatest)
        retryText = rootView.findViewById(R.id.txtRetry)
        // Two columns; the span lookup below is what makes ad rows take the full width.
        val gridLayoutManager = GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // every seventh item is an ad item and spans both columns
                return if ((position + 1) % 7 == 0) 2 else 1
            }
        })

        // RECYCLER VIEW SETTINGS
        recyclerView?.setLayoutManager(gridLayoutManager)
        recyclerView?.setItemAnimator(DefaultItemAnimator())
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0) {
                        visibleItemCount = gridLayoutManager.childCount
                        totalItemCount = gridLayoutManager.itemCount
                        firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition()
                        // Fires when the last visible row reaches the end of the loaded items,
                        // e.g. 6 visible + first at 14 >= 20 total. canLoadMore is cleared before
                        // the request and set again on a successful parse or a network error, so
                        // one page is requested at a time; a JSON failure leaves it false and stops
                        // further paging.
                        if (canLoadMore && visibleItemCount + firstVisibleItem >= totalItemCount) {
                            canLoadMore = false
                            loadNextPage()
                        }
                    }
                }
            })

        //Dialog
        progressDialog = ProgressDialog(context)
        // The user cannot cancel the dialog, so it stays up until a request callback dismisses it.
        progressDialog!!.setMessage(resources.getString(R.string.loading_data))
        progressDialog!!.setCancelable(false)

        // ON RETRY LOADING
        retryText?.setOnClickListener(View.OnClickListener { loadVideos() })
        // The ad SDKs are started before the first interstitial load so that later fallbacks have
        // something to fall back to.
        initAds()
        loadAdmobInterstitial()
        return rootView
    }

    // CALL WHEN USER CLICK ADAPTER AND TRYING TO OPEN OTHER ACTIVTY
    fun onItemClick(position: Int) {
        selectedPosition = position
        // Every adTapInterval-th click tries a full-screen ad, then the counter restarts at 1; other
        // clicks only increment it and open the detail page directly.
        if (AppConfig.tapCount == AppConfig.adTapInterval) {
            // With adTapInterval 3, the counter is 1 after an ad turn; the next two taps raise it
            // to 2 and 3, and the tap that finds 3 tries an ad again.
            AppConfig.setTapCount(1)
            // AdMob, Unity Ads and MoPub are tried in that order. For AdMob and Unity the detail
            // page starts before the ad is shown, while MoPub opens it from its dismiss callback.
            if (interstitialAd != null) {
                openDetailActivity()
                interstitialAd?.show(activity)
            } else {
                if ((UnityAds.isReady(AppConfig.interstitialAdName))) {
                    openDetailActivity()
                    UnityAds.show(activity, AppConfig.interstitialAdName)
                } else if (mopubInterstitial?.isReady() == true) {
                    mopubInterstitial!!.show()
                } else {
                    openDetailActivity()
                }
            }
            //Loading interstitial
            loadAdmobInterstitial()
        } else {
            AppConfig.setTapCount(AppConfig.tapCount + 1)
            openDetailActivity()
        }
    }

    override fun onResume() {
        super.onResume()
        // AppConfig.videoList outlives this fragment. A list with more than one item is reused and
        // scrolled to the index saved by openDetailActivity instead of being fetched again;
        // otherwise the first page is loaded.
        if (AppConfig.videoList.size > 1) {
            adapter = LatestAdapter(context!!, AppConfig.videoList, this)
            recyclerView?.setAdapter(adapter)
            recyclerView?.getLayoutManager()?.scrollToPosition(AppConfig.videoIndex)
        } else {
            loadVideos()
        }
    }
}
