/*
 * Shows a two-column grid of videos that are fetched page by page from the server, and opens a
 * detail screen when one is tapped, sometimes behind an interstitial ad. Fetched items are
 * appended to the shared AppConfig.randomVideoList, with an ad slot after every sixth video, and
 * the adapter is built over that list. onCreateView must run first: it sets hostContext, the
 * views, the scroll listener that drives loadNextPage, and the ad SDKs. onResume then either
 * reuses the shared list or calls loadFirstPage. Ad loading falls back from AdMob to Unity Ads to
 * MoPub, and onVideoClick uses whichever is ready when the tap counter reaches its interval.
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

import app.adapters.LatestAdapter
import app.videostatus.AppConfig
import app.videostatus.VideoItem

import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zenvatia.mahadevstatus.R
import com.zenvatia.mahadevstatus.activity.DetailActivity1
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

import org.json.JSONException
import org.json.JSONObject

class PopularFragment : Fragment() {

    /**
     * Counts videos added since the last ad slot and is not reset between pages, so a 10-video
     * page leaves it at 4 and the second video of the next page triggers the next slot.
     */
    var adCounter: Int = 0

    private var selectedPosition: Int = 0
    /**
     * Sent as page_no; it starts at 1 and is incremented only in the success paths of
     * loadFirstPage and loadNextPage.
     */
    var pageNo = 1
    private var firstVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0
    /**
     * Gate for the scroll listener: it is cleared before loadNextPage runs and set again on a
     * parsed response or a network error, so scrolling starts at most one next-page request at a
     * time.
     */
    var canLoadMore = true

    var progressDialog: ProgressDialog? = null

    var recyclerView: RecyclerView? = null
    var adapter: LatestAdapter? = null

    private var connectionLayout: RelativeLayout? = null
    private var retryText: TextView? = null

    var interstitialAd: InterstitialAd? = null
    private var moPubInterstitial: MoPubInterstitial? = null

    /**
     * Set to the host activity in onCreateView; the loaders dereference it with !!, so they must
     * not run before that.
     */
    var hostContext: Context? = null
    private var hostActivity: Activity? = null

    /**
     * Appends the next page to the shared list and notifies the existing adapter. With no network
     * it only shows the connection layout and canLoadMore stays false, so scrolling loads nothing
     * more until a successful loadFirstPage, for example from the retry text, sets it again.
     */
    private fun loadNextPage() {
        if (AppConfig.isNetworkAvailable(hostContext!!)) {
            if (connectionLayout != null) {
                connectionLayout!!.visibility = View.GONE
            }

            if (progressDialog != null) {
                progressDialog!!.show()
            }

            val urlString: String = AppConfig.baseUrl + AppConfig.randomVideoPath

            // These parameters match those of loadFirstPage; only page_no differs between calls.
            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appPrefix
            params["most_download"] = "1"
            params["secure_token_key"] = AppConfig.secureToken
            params["pagination"] = "yes"
            params["page_no"] = pageNo.toString()

            val request: PopularPageRequest = PopularPageRequest(urlString, params, { response ->
                try {
                    // getJSONArray and each getString throw JSONException on a missing key, so one
                    // bad item abandons the rest of the page, while the items already appended
                    // stay in the list without an adapter notification.
                    val jsonArray = response.getJSONArray("data")
                    val itemCount = jsonArray.length()
                    if (itemCount > 0) {
                        for (position in 0 until itemCount) {
                            val resultObject = jsonArray.getJSONObject(position)

                            val videoItem = VideoItem()
                            videoItem.videoId = resultObject.getString("video_id")
                            videoItem.title = resultObject.getString("video_disp_name")
                            videoItem.thumbnail = resultObject.getString("video_thumbnail")
                            videoItem.videoUrl = resultObject.getString("video_name")
                            videoItem.viewCount = resultObject.getString("user_view")
                            videoItem.downloadCount = resultObject.getString("user_download")
                            videoItem.itemType = 1

                            AppConfig.randomVideoList.add(videoItem)
                            adCounter += 1
                            // After every six videos an ad slot item is inserted
                            if (adCounter == 6) {
                                val adItem = VideoItem()
                                // itemType 2 marks a slot with no video fields; itemType 1 marks a real
                                // video.
                                adItem.itemType = 2
                                AppConfig.randomVideoList.add(adItem)
                                adCounter = 0
                            }
                        }
                    }

                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }

                    // The page number advances only after a parsed response, so a failed page
                    // is requested again on the next scroll; a malformed one stops paging.
                    pageNo++
                    canLoadMore = true
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                    }
                } catch (e: JSONException) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                    }
                }
            }) { canLoadMore = true; if (progressDialog != null) progressDialog!!.dismiss() }
            // Caching is off, so each page is fetched from the network rather than from Volley's
            // response cache.
            request.setShouldCache(false)
            // Each call builds a new Volley queue for this single request; Volley delivers the
            // listeners on the main thread, where the views and the dialog are touched.
            Volley.newRequestQueue(hostContext!!).add<JSONObject>(request)
        } else {
            if (connectionLayout != null) {
                connectionLayout!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fetches the page for the current pageNo and, on success, builds a new adapter over the
     * shared list and attaches it. It is called from onResume and from the retry text, and its
     * error listener leaves canLoadMore alone. After page 1 has loaded, pageNo is 2, so a retry
     * tap requests page 2 and appends it.
     */
    private fun loadFirstPage() {
        if (AppConfig.isNetworkAvailable(hostContext!!)) {
            if (connectionLayout != null) {
                connectionLayout!!.visibility = View.GONE
            }

            if (progressDialog != null) {
                progressDialog!!.show()
            }

            val urlString: String = AppConfig.baseUrl + AppConfig.randomVideoPath

            val params = HashMap<String, String>()
            params["category_name"] = AppConfig.appPrefix
            params["most_download"] = "1"
            params["secure_token_key"] = AppConfig.secureToken
            params["pagination"] = "yes"
            params["page_no"] = pageNo.toString()

            val request: PopularFirstPageRequest = PopularFirstPageRequest(urlString, params, { response ->
                try {
                    val jsonArray = response.getJSONArray("data")
                    val itemCount = jsonArray.length()
                    if (itemCount > 0) {
                        for (position in 0 until itemCount) {
                            val resultObject = jsonArray.getJSONObject(position)

                            val videoItem = VideoItem()
                            videoItem.videoId = resultObject.getString("video_id")
                            videoItem.title = resultObject.getString("video_disp_name")
                            videoItem.thumbnail = resultObject.getString("video_thumbnail")
                            videoItem.videoUrl = resultObject.getString("video_name")
                            videoItem.viewCount = resultObject.getString("user_view")
                            videoItem.downloadCount = resultObject.getString("user_download")
                            videoItem.itemType = 1

                            AppConfig.randomVideoList.add(videoItem)
                            adCounter += 1
                            // After every six videos an ad slot item is inserted
                            if (adCounter == 6) {
                                val adItem = VideoItem()
                                adItem.itemType = 2
                                AppConfig.randomVideoList.add(adItem)
                                adCounter = 0
                            }
                        }
                    }

                    // Inside a Kotlin lambda, this refers to the enclosing PopularFragment, so the
                    // adapter receives the fragment.
                    adapter = LatestAdapter(hostContext!!, AppConfig.randomVideoList, this)
                    if (recyclerView != null) {
                        recyclerView!!.adapter = adapter
                    }

                    // Setting canLoadMore here also restores paging that an offline loadNextPage
                    // left switched off.
                    pageNo++
                    canLoadMore = true
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                    }
                } catch (e: JSONException) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                    }
                }
            }) { if (progressDialog != null) progressDialog!!.dismiss() }
            request.setShouldCache(false)
            Volley.newRequestQueue(hostContext!!).add<JSONObject>(request)
        } else {
            if (connectionLayout != null) {
                connectionLayout!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Starts MoPub and Unity Ads when the view is created; MoPub's init listener loads a MoPub
     * interstitial once initialization completes, independently of the AdMob fallback chain.
     */
    private fun initSdks() {
        MoPub.initializeSdk(
            hostContext!!,
            SdkConfiguration.Builder(AppConfig.moPubBannerUnitId).build(),
            createSdkInitListener()
        )
        UnityAds.initialize(hostContext, AppConfig.appId, AppConfig.isDebug)
    }

    private fun createSdkInitListener(): SdkInitializationListener {
        return SdkInitializationListener { loadMoPubInterstitial() }
    }

    /**
     * Requests an AdMob interstitial asynchronously; a loaded ad is kept in interstitialAd for
     * onVideoClick, and a failure clears it and hands over to Unity Ads.
     */
    private fun loadInterstitialAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            hostContext,
            AppConfig.adRewardUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The qualified this is needed because the parameter shadows the field of the
                    // same name.
                    this@PopularFragment.interstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@PopularFragment.interstitialAd = null
                    // Unity's own error listener in turn falls back to MoPub.
                    initUnityAds()
                }
            }
        )

        if (interstitialAd != null) {
            interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {

                override fun onAdShowedFullScreenContent() {}

                override fun onAdFailedToShowFullScreenContent(adEvent: AdError) {}

                // Clearing the field makes onVideoClick fall through to Unity Ads or MoPub until
                // loadInterstitialAd stores a new ad.
                override fun onAdDismissedFullScreenContent() {
                    // Code to be executed when the interstitial ad is closed.
                    this@PopularFragment.interstitialAd = null
                }
            })
        }
    }

    /**
     * Creates a fresh MoPub interstitial and starts loading it. For this network the detail screen
     * is opened only from the dismiss callback, after which another ad is loaded so that one stays
     * ready. requireActivity throws IllegalStateException if the fragment is detached when this
     * runs.
     */
    private fun loadMoPubInterstitial() {
        moPubInterstitial = MoPubInterstitial(requireActivity(), AppConfig.moPubInterstitialUnitId)
        moPubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialDismissed(moPubInterstitial: MoPubInterstitial) {
                // Code to be executed when the interstitial ad is closed.
                openDetailActivity()

                loadMoPubInterstitial()
            }

            override fun onInterstitialClicked(moPubInterstitial: MoPubInterstitial) {}

            override fun onInterstitialFailed(
                moPubInterstitial: MoPubInterstitial,
                moPubErrorCode: MoPubErrorCode
            ) {
            }

            override fun onInterstitialLoaded(moPubInterstitial: MoPubInterstitial) {}

            override fun onInterstitialShown(moPubInterstitial: MoPubInterstitial) {}

        })
        moPubInterstitial!!.load()
    }

    private fun openDetailActivity() {
        // Recording the index lets onResume scroll back to this item after the detail screen
        // closes.
        AppConfig.setVideoIndex(selectedPosition)
        val intent = Intent(hostContext, DetailActivity1::class.java)
        intent.putExtra("position", selectedPosition)
        // The "VideoLink" extra carries the videoUrl field, which holds "video_name" from the
        // response.
        intent.putExtra("VideoLink", AppConfig.randomVideoList[selectedPosition].videoUrl)
        intent.putExtra("VideoName", AppConfig.randomVideoList[selectedPosition].title)
        intent.putExtra("view", AppConfig.randomVideoList[selectedPosition].viewCount)
        intent.putExtra("download", AppConfig.randomVideoList[selectedPosition].downloadCount)
        intent.putExtra("videoId", AppConfig.randomVideoList[selectedPosition].videoId)

        hostContext?.startActivity(intent)
    }

    /**
     * With more than one item already in the shared list, a new adapter is attached and the grid
     * is scrolled to the stored index; an empty list or a list with a single item triggers
     * loadFirstPage instead.
     */
    override fun onResume() {
        super.onResume()

        if (AppConfig.randomVideoList.size > 1) {
            if (recyclerView != null) {
                adapter = LatestAdapter(
                    hostContext!!,
                    AppConfig.randomVideoList,
                    this
                )
                recyclerView!!.adapter = adapter
            }

            if (recyclerView != null && recyclerView!!.layoutManager != null) {
                recyclerView!!.layoutManager!!.scrollToPosition(AppConfig.videoIndex)
            }
        } else {
            loadFirstPage()
        }
    }

    /**
     * Registers a listener that acts only on error, then initializes Unity Ads with the same id
     * and debug flag as initSdks.
     */
    fun initUnityAds() {
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {}

            override fun onUnityAdsStart(placementId: String) {}

            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {}

            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
                // Removing itself before loading keeps later Unity errors from starting more MoPub
                // loads through this listener.
                UnityAds.removeListener(this)
                loadMoPubInterstitial()
            }
        })

        UnityAds.initialize(hostContext, AppConfig.appId, AppConfig.isDebug)
    }

    /**
     * Wires the views, the grid, paging, the progress dialog and the ad SDKs; data loading is left
     * to onResume, which runs after this.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_popular, container, false)

        hostContext = activity
        hostActivity = activity

        // Resetting the index makes a recreated view start at the top in onResume rather than at
        // an earlier selection.
        AppConfig.setVideoIndex(0)

        connectionLayout = rootView.findViewById(R.id.layoutConnection)
        recyclerView = rootView.findViewById(R.id.listPopular)
        retryText = rootView.findViewById(R.id.txtRetry)

        // PopularSpanSizeLookup gives a width of 2 where position + 1 is a multiple of 7, at
        // indices 6, 13 and 20, which matches the slot added after every six videos while the list
        // is filled only by these loaders.
        val gridLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        gridLayoutManager.setSpanSizeLookup(PopularSpanSizeLookup())

        if (recyclerView != null) {
            recyclerView!!.layoutManager = gridLayoutManager
        }
        if (recyclerView != null) {
            recyclerView!!.itemAnimator = DefaultItemAnimator()
        }
        if (recyclerView != null) {
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Only downward scrolls are checked, since dy is 0 on layout passes and
                    // negative when scrolling up.
                    if (dy > 0) {
                        visibleItemCount = gridLayoutManager.childCount
                        firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition()
                        totalItemCount = gridLayoutManager.itemCount
                        // This compares on-screen children plus first visible position against the
                        // adapter's total count, so loading starts when the last item is in view.
                        if (canLoadMore && visibleItemCount + firstVisibleItem >= totalItemCount) {
                            // Clearing the flag before the call stops the following scroll events
                            // from starting a second request; for example, 6 children from
                            // position 10 with 16 items gives 16 >= 16 and loads once.
                            canLoadMore = false
                            loadNextPage()
                        }
                    }
                }
            })
        }

        progressDialog = ProgressDialog(hostContext)
        progressDialog!!.setMessage(resources.getString(R.string.loading_data))
        // A non-cancellable dialog stays up until one of the listeners dismisses it.
        if (progressDialog != null) {
            progressDialog!!.setCancelable(false)
        }

        if (retryText != null) {
            retryText!!.setOnClickListener { loadFirstPage() }
        }

        // Both ad paths start here: the SDK initialization and the first AdMob interstitial
        // request.
        initSdks()

        loadInterstitialAd()

        return rootView
    }

    /**
     * Example: with adTapInterval 3 and tapCount 2, a tap raises the count to 3 and opens the
     * detail screen directly; the next tap finds 3 == 3, resets the count to 1 and tries an ad.
     */
    fun onVideoClick(position: Int) {
        selectedPosition = position
        // An ad is shown only once the click counter reaches its limit
        if (AppConfig.tapCount == AppConfig.adTapInterval) {
            AppConfig.setTapCount(1)

            if (interstitialAd != null) {
                // For AdMob and Unity, the detail screen is started first and the ad is shown over
                // it; MoPub opens the screen from its dismiss callback instead.
                openDetailActivity()

                if (interstitialAd != null) {
                    interstitialAd!!.show(hostActivity)
                }
            } else if (UnityAds.isReady(AppConfig.interstitialAdName)) {
                openDetailActivity()
                UnityAds.show(hostActivity, AppConfig.interstitialAdName)
            } else if (moPubInterstitial?.isReady == true) {
                moPubInterstitial!!.show()
            } else {
                openDetailActivity()
            }

            // A new AdMob request follows every tap that reaches the interval, whichever network
            // served it.
            loadInterstitialAd()
        } else {
            AppConfig.setTapCount(AppConfig.tapCount + 1)
            openDetailActivity()
        }
    }
}
