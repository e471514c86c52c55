/*
 * Lists the video files found in the app's download folder as a two-column grid, with an ad row
 * after every six videos, and opens a tapped video in a player activity, sometimes after a
 * full-screen ad. onCreateView sets up the grid and starts the ad networks, and onResume rebuilds
 * the list from disk each time the fragment resumes. Ads fall back in a chain: a failed
 * interstitial load registers Unity Ads, and a Unity Ads error loads a MoPub interstitial.
 * showAdThenOpen stores the chosen index in selectedIndex, which openVideo later reads, so it must
 * be set before any path that opens a video.
 */
package download

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.QuotesAdapter
import app.videostatus.AppConfig
import app.videostatus.VideoInfo
import com.zenvatia.mahadevstatus.R
import com.zenvatia.mahadevstatus.activity.VideoViewActivity
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.AdError
import java.io.File

class DownloadFragment : Fragment() {

    private lateinit var downloadList: RecyclerView
    private lateinit var connectionLayout: RelativeLayout
    private var context: Context? = null
    private var activity: Activity? = null
    /**
     * Counts videos added since the last ad row; it is reset to 0 on each ad row and on every
     * resume.
     */
    private var itemsSinceAd = 0
    /**
     * Index into downloadItems of the last tapped entry; openVideo reads it, including from the
     * MoPub dismiss callback, so it must be set first.
     */
    private var selectedIndex = 0

    private var interstitialAd: InterstitialAd? = null
    /**
     * Created only after MoPub finishes initializing or after a Unity Ads error, which is why
     * showAdThenOpen checks isInitialized before using it.
     */
    private lateinit var moPubInterstitial: MoPubInterstitial

    /**
     * Mixed list of video rows and ad rows shown by the adapter; ad rows sit at the positions the
     * span lookup widens.
     */
    private val downloadItems: ArrayList<VideoInfo> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_download, container, false)
        // Both fields hold the host activity and stay null until this runs; initAds later asserts
        // context is non-null.
        context = getActivity()
        activity = getActivity()

        downloadList = root.findViewById(R.id.listDownload)
        connectionLayout = root.findViewById(R.id.layoutConnection)
        // Two columns, so a video cell takes one span and an ad cell takes both.
        val layoutManager = GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false)
        layoutManager.spanSizeLookup = DownloadSpanLookup()
        downloadList.layoutManager = layoutManager
        downloadList.itemAnimator = DefaultItemAnimator()

        // Starts MoPub and Unity Ads, then requests the first interstitial; the list itself is
        // filled later by onResume.
        initAds()
        loadInterstitialAd()

        return root
    }

    /** Every seventh cell (the ad item) spans both columns. */
    internal class DownloadSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Example: position 6 gives 7 % 7 == 0, so span 2; position 7 gives 8 % 7 == 1, so
            // span 1. This matches the ad rows loadDownloads inserts at 6, 13, 20.
            return if ((position + 1) % 7 == 0) 2 else 1
        }
    }

    /**
     *
     * Load the previous download video list
     */
    private fun loadDownloads() {
        // Folder under external storage named after AppConfig.appName; each entry listed there
        // becomes one video row.
        val videoFolder = File(
            Environment.getExternalStorageDirectory().path+"/Download/"+AppConfig.appName
        )
        // list() returns null when the folder is missing or unreadable; the !! below then throws,
        // and the catch shows the connection layout just as for an empty folder.
        val downloadedFiles = videoFolder.list()
        try {
            if (downloadedFiles!!.size == 0) {
                connectionLayout.visibility = View.VISIBLE
            } else {
                connectionLayout.visibility = View.GONE
                // Rows follow the order list() returns, which File does not sort.
                for (fileName in downloadedFiles) {
                    val videoInfo = VideoInfo()
                    videoInfo.title = fileName
                    // Marker values rather than real metadata; itemType 1 tags a video row and itemType
                    // 2 an ad row.
                    videoInfo.thumbnail = "1"
                    videoInfo.duration = ""
                    videoInfo.link = videoFolder.path + "/" + fileName
                    videoInfo.subtitle = "1"
                    videoInfo.itemType = 1
                    downloadItems.add(videoInfo)

                    // an ad item follows every six videos
                    if (++itemsSinceAd == 6) {
                        val adItem = VideoInfo()
                        adItem.itemType = 2
                        downloadItems.add(adItem)
                        itemsSinceAd = 0
                    }
                }

                // A new adapter is attached on each load over the same list instance.
                val downloadAdapter = QuotesAdapter(requireActivity(), downloadItems, this)
                downloadList.adapter = downloadAdapter
            }
        } catch (e: Exception) {
            connectionLayout.visibility = View.VISIBLE
        }
    }

     private fun initAds() {
        val sdkConfiguration = SdkConfiguration.Builder(AppConfig.moPubBannerUnitId)
        // When MoPub finishes initializing, the listener from createSdkListener loads the MoPub
        // interstitial.
        MoPub.initializeSdk(context!!, sdkConfiguration.build(), createSdkListener())
        // Unity Ads is initialized here and again in registerUnityAds.
        UnityAds.initialize(context, AppConfig.appId, AppConfig.isDebug)
    }

    private fun createSdkListener(): SdkInitializationListener {
        return SdkInitializationListener { loadMoPubInterstitial() }
    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()

        // Loading is asynchronous: the callback stores the loaded ad, or on failure clears the
        // field and falls back to Unity Ads.
        InterstitialAd.load(context, AppConfig.adRewardUnitId, adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        setInterstitialAd(interstitialAd)
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        setInterstitialAd(null)
                        registerUnityAds()
                    }
                }
        )
        // Attaches to whatever ad the field holds at this moment, if any; once that ad shows, the
        // field is cleared so showAdThenOpen does not show it again.
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                setInterstitialAd(null)
            }

            override fun onAdDismissedFullScreenContent() {}

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {}
        })
    }

     /** Load MoPub interstitial  */
    private fun loadMoPubInterstitial() {
        // Each call builds a new MoPubInterstitial and replaces the previous one.
        moPubInterstitial = MoPubInterstitial(requireActivity(), AppConfig.moPubInterstitialUnitId)
        moPubInterstitial.interstitialAdListener =
            object : MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {}
                override fun onInterstitialFailed(
                    interstitial: MoPubInterstitial,
                    errorCode: MoPubErrorCode
                ) {
                }

                override fun onInterstitialShown(interstitial: MoPubInterstitial) {}
                override fun onInterstitialClicked(interstitial: MoPubInterstitial) {}
                // On the MoPub path the video opens only here after the ad closes, and a fresh
                // interstitial is requested for next time.
                override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                    loadMoPubInterstitial()
                    openVideo()
                }
            }
        moPubInterstitial.load()
    }

    /**
     * open video activity for download video
     */
    private fun openVideo(){
        // Stores the index in AppConfig and passes the file path and name as extras to the player.
        AppConfig.setVideoIndex(selectedIndex)
        val videoIntent = Intent(context, VideoViewActivity::class.java)
        videoIntent.putExtra("url", downloadItems[selectedIndex].link)
        videoIntent.putExtra("name", downloadItems[selectedIndex].title)
        context?.startActivity(videoIntent)
    }

    override fun onResume() {
        super.onResume()
        // Clearing first stops entries from doubling when the fragment resumes again; the ad
        // counter restarts with the list so ad rows stay on every seventh cell, and the shown
        // adapter is told of the emptied list.
        downloadItems.clear()
        itemsSinceAd = 0
        downloadList.adapter?.notifyDataSetChanged()
        loadDownloads()
    }

    /**
     * Register the Unity Ads listener and initialize Unity Ads as backup
     */
    fun registerUnityAds(){
        // The listener removes itself on its first error and hands off to a MoPub interstitial.
        UnityAds.addListener(object : IUnityAdsListener {
            override fun onUnityAdsReady(placementId: String) {}
            override fun onUnityAdsStart(placementId: String) {}
            override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {}
            override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, message: String) {
                UnityAds.removeListener(this)
                loadMoPubInterstitial()
            }
        })

        UnityAds.initialize(context, AppConfig.appId, AppConfig.isDebug)
    }

    /**
     *
     * @param index: index of clicked item from list
     * every {AppConfig.adTapInterval} times the loaded interstitial,
     * the Unity ad or the MoPub interstitial is shown, whichever is ready,
     * otherwise the video is opened directly
     * */
    fun showAdThenOpen(index: Int){
        selectedIndex = index
        // tapCount acts as a shared click counter; an ad is tried once it reaches adTapInterval, then
        // it restarts at 1. Example: with adTapInterval 3, clicks 1 and 2 open directly and click 3
        // tries an ad.
        if (AppConfig.tapCount == AppConfig.adTapInterval) {
            AppConfig.setTapCount(1)
            if (interstitialAd != null) {
                // The video activity starts before the ad is shown, so the ad appears over the
                // player; the Unity branch below uses the same order.
                openVideo()
                interstitialAd?.show(activity)
            } else {
                if (UnityAds.isReady(AppConfig.interstitialAdName)){
                    openVideo()
                    UnityAds.show(activity, AppConfig.interstitialAdName)
                } else {
                    // MoPub is the last fallback; here openVideo is deferred to
                    // onInterstitialDismissed.
                    if (::moPubInterstitial.isInitialized && moPubInterstitial.isReady) {
                        moPubInterstitial.show()
                    } else openVideo()
                }
            }
            // A new interstitial is requested after every ad attempt, whether or not an ad was
            // shown.
            loadInterstitialAd()
        } else {
            AppConfig.setTapCount(AppConfig.tapCount + 1)
            openVideo()
        }
    }

    /**
     * Called from the load callbacks and when an ad is shown; null means no interstitial is ready.
     */
    fun setInterstitialAd(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }

}
