/*
 * Holds app-wide settings and shared data in one singleton object. Constants such as the app name
 * and the request path names are fixed. tapCount, baseUrl, secureToken and the two indexes have
 * private setters, so outside code changes them only through the set functions at the bottom.
 * isNetworkAvailable is the only method that queries the system.
 */
package app.videostatus

import android.content.Context
import android.net.ConnectivityManager
import model.WallpaperItem

object AppConfig {

    val isDebug: Boolean = false
    var tapCount: Int = 1
        private set
    val adTapInterval = 5
    /**
     * Stays empty until setBaseUrl runs.
     */
    var baseUrl: String = ""
        private set
    var secureToken: String = ""
        private set

    /** The main App Name  */
    val appName: String = "MahadevStatus"
    val appPrefix: String = "Mahadev"
    val versionCode: String = "57"

    /**
     * Lists are created empty and typed non-null; readers need no null checks.
     */
    var videoList: ArrayList<VideoItem> = ArrayList()
        /**
         * The private setter stops callers from swapping in another list, but any caller can still
         * add, remove or clear items in place.
         */
        private set
    var randomVideoList: ArrayList<VideoItem> = ArrayList()
        private set
    var categoryList: ArrayList<Category> = ArrayList()
        private set
    var adsAppList: ArrayList<HashMap<String, String?>> = ArrayList()
        private set
    var wallpaperList: ArrayList<WallpaperItem> = ArrayList()
        private set
    var textStatusList: ArrayList<NamedCount> = ArrayList()
        private set

    /**
     * Starts at 0; setVideoIndex stores any Int without checking it against the size of videoList.
     */
    var videoIndex = 0
        private set
    var wallpaperIndex = 0
        private set

    var appId: String? = "YOUR_APP_ID"
        private set
    val bannerAdName: String? = "Banner_Android"
    val interstitialAdName: String? = "Interstitial_Android"
    var moPubBannerUnitId: String? = "YOUR_API_KEY"
        private set
    var moPubInterstitialUnitId: String? = "YOUR_SECRET_KEY"
        private set
    var adBannerUnitId: String? =
        "YOUR_BANNER_AD_UNIT_ID"
        private set
    var adInterstitialUnitId: String? =
        "YOUR_INTERSTITIAL_AD_UNIT_ID"
        private set
    var adRewardUnitId: String? =
        "YOUR_REWARD_AD_UNIT_ID"
        private set
    var adNativeUnitId: String? =
        "YOUR_NATIVE_AD_UNIT_ID"
        private set
    val videoPath = "getvideo"
    val randomVideoPath = "getrandomvideo"
    val searchVideoPath = "searchvideo"
    val wallpaperPath = "getwallpaper"
    val adsAppPath = "getadsapp"
    val textStatusPath = "gettextstatus"

    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true at the first connected
     * one. It returns false only when none of the three is present and connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (netInfo != null && netInfo.isConnected) return true
        val netInfo2 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (netInfo2 != null && netInfo2.isConnected) return true
        val activeNetworkInfo = cm.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Any value is stored, including zero or a negative number.
     */
    fun setTapCount(count: Int) {
        tapCount = count
    }

    fun setBaseUrl(url: String) {
        baseUrl = url
    }

    fun setVideoIndex(index: Int) {
        videoIndex = index
    }

    fun setWallpaperIndex(index: Int) {
        wallpaperIndex = index
    }

    fun setSecureToken(token: String) {
        secureToken = token
    }
}
