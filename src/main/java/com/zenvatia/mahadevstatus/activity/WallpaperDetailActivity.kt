/*
 * Shows a swipeable pager over AppConfig.categoryList, starting at the "pos" intent extra, and
 * lets the user either save the current entry's image to external storage or set it as the device
 * wallpaper. onCreate wires up the pager, buttons and progress dialog, then starts a chain of
 * banner ads: AdMob first, Unity if AdMob fails, and MoPub if Unity fails. Each step in the chain
 * replaces what the container holds. currentPosition, kept by onPageSelected, picks the entry that
 * onClick loads through Glide. The loaded bitmap goes into wallpaperBitmap before saveWallpaper or
 * applyWallpaper reads it.
 */
package com.zenvatia.mahadevstatus.activity

import android.app.ProgressDialog
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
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
import app.adapters.ImagePagerAdapter
import app.videostatus.AppConfig
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class WallpaperDetailActivity : AppCompatActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set to the activity itself in onCreate; onClick and the adapter setup force-unwrap it, so it
     * must be set before either runs.
     */
    private var context: Context? = null
    private var adapter: ImagePagerAdapter? = null
    private var viewPager: ViewPager? = null
    private var menu: FloatingActionMenu? = null
    private var progressDialog: ProgressDialog? = null
    private var downloadButton: FloatingActionButton? = null
    private var setButton: FloatingActionButton? = null
    /**
     * Holds the last bitmap Glide delivered; saveWallpaper and applyWallpaper read it, so
     * setWallpaperBitmap must run first.
     */
    private var wallpaperBitmap: Bitmap? = null
    private var startPosition: Int = 0
    /**
     * Index into AppConfig.categoryList for the page now shown; it starts equal to startPosition.
     */
    private var currentPosition: Int = 0
    /**
     * Holds one banner at a time, because every loader calls removeAllViews before adding its own
     * view.
     */
    private var adContainer: RelativeLayout? = null
    private var mopubView: MoPubView? = null
    private var unityBannerView: BannerView? = null

    /**
     * First step of the banner fallback chain; only a load failure acts, handing over to
     * loadUnityBanner, while the other callbacks are left empty.
     */
    private fun loadAdMobBanner() {
        adContainer?.removeAllViews()
        val adView = AdView(this@WallpaperDetailActivity)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = AppConfig.adBannerUnitId
        adContainer?.addView(adView)
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                loadUnityBanner()
            }

            override fun onAdLoaded() {

            }

            override fun onAdClosed() {

            }

            override fun onAdClicked() {

            }

            override fun onAdOpened() {

            }
        }
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Second step of the fallback chain; a failed Unity load passes control on to loadMoPubBanner.
     */
    private fun loadUnityBanner() {
        adContainer?.removeAllViews()
        // The 320x50 size is the same as AdSize.BANNER, so the slot keeps its size whichever
        // network fills it.
        unityBannerView = BannerView(
            this@WallpaperDetailActivity,
            AppConfig.bannerAdName,
            UnityBannerSize(320, 50)
        )
        unityBannerView!!.listener = object : BannerView.IListener {
            override
            fun onBannerLoaded(bannerAdView: BannerView) {}

            override
            fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
                loadMoPubBanner()
            }

            override
            fun onBannerClick(bannerAdView: BannerView) {}
            override
            fun onBannerLeftApplication(bannerAdView: BannerView) {}
        }
        unityBannerView?.load()
        adContainer?.addView(unityBannerView)
    }

    /**
     * Last step of the chain; no listener is attached here, so a MoPub failure starts no further
     * request.
     */
    private fun loadMoPubBanner() {
        adContainer?.removeAllViews()
        mopubView = MoPubView(this@WallpaperDetailActivity)
        mopubView!!.adUnitId = AppConfig.moPubBannerUnitId
        mopubView!!.loadAd()
        adContainer?.addView(mopubView)
    }

    fun setWallpaperBitmap(bitmap: Bitmap?) {
        wallpaperBitmap = bitmap
    }


    /**
     * Hands wallpaperBitmap to WallpaperManager. On success and on IOException alike it dismisses
     * the dialog that onClick opened, with a different toast for each.
     */
    fun applyWallpaper() {
        val manager = WallpaperManager.getInstance(applicationContext)
        try {
            manager.setBitmap(wallpaperBitmap)
            progressDialog?.dismiss()
            Toast.makeText(context, "Wallpaper Set.", Toast.LENGTH_SHORT).show()

        } catch (e: IOException) {
            progressDialog?.dismiss()
            Toast.makeText(context, "Wallpaper not set.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Entries whose itemType field equals 2 hide the download/set menu.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        // Indexes categoryList directly; the adapter is built from the same list, so pager
        // positions stay within its size.
        if (AppConfig.categoryList[currentPosition].itemType == 2) {
            menu?.visibility = View.GONE
        } else {
            menu?.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Both buttons load the current page's `name` as a bitmap, then either save it or apply it.
     * The progress dialog stays up until that step, or a failed load, dismisses it.
     */
    override fun onClick(view: View?) {
        // A null view or any other id falls through both branches and does nothing.
        val id = view?.id
        if (id != null && id == R.id.lblDownload) {
            progressDialog?.show()
            // The entry's name is passed to Glide as the image source; the result is handled in
            // the callback, after onClick has returned.
            Glide.with(context!!).asBitmap().load(AppConfig.categoryList[currentPosition].name).into(object :
                SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    setWallpaperBitmap(resource)
                    saveWallpaper()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    progressDialog?.dismiss()
                    Toast.makeText(applicationContext, "Image not saved", Toast.LENGTH_LONG).show()
                }
            })
        } else if (id != null && id == R.id.lblSet) {
            progressDialog?.show()
            Glide.with(context!!).asBitmap().load(AppConfig.categoryList[currentPosition].name).into(object :
                SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    setWallpaperBitmap(resource)
                    applyWallpaper()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    progressDialog?.dismiss()
                    Toast.makeText(context, "Wallpaper not set.", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_detail)
        context = this
        // When the extra is missing this falls back to 0, the first entry.
        startPosition = intent.getIntExtra("pos", 0)
        currentPosition = startPosition
        viewPager = findViewById(R.id.pager)
        downloadButton = findViewById(R.id.lblDownload)
        setButton = findViewById(R.id.lblSet)
        adContainer = findViewById(R.id.layoutAdv)
        val layHeader: RelativeLayout = findViewById(R.id.layoutHeader)
        menu = findViewById(R.id.menu_red)
        progressDialog = ProgressDialog(context)
        progressDialog!!.setMessage("Please Wait..")
        // saveWallpaper(), applyWallpaper() and a failed image load close this dialog.
        progressDialog?.setCancelable(false)
        // Pager positions and the indexes used in onPageSelected and onClick both refer to this
        // same list.
        adapter = ImagePagerAdapter(context!!, AppConfig.categoryList)
        viewPager?.adapter = adapter
        viewPager?.currentItem = startPosition
        // Setting currentItem before the listener is registered sends no callback, so this call
        // sets the menu visibility for the first page.
        onPageSelected(startPosition)
        downloadButton?.setOnClickListener(this)
        setButton?.setOnClickListener(this)
        viewPager?.addOnPageChangeListener(this)
        // The SDKs are initialised before the AdMob request, so a failure can fall through to
        // Unity or MoPub.
        initAds()
        loadAdMobBanner()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }


    /**
     * Takes a View, in the shape of a click handler, and closes the activity through
     * onBackPressed.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }


    /**
     * The completion callback has an empty body, so nothing waits on MoPub initialisation.
     */
    private fun createSdkInitListener(): SdkInitializationListener {
        return SdkInitializationListener {
        }
    }

    fun initAds() {
        // MoPub is configured with the banner unit id; Unity gets the app id and the debug flag.
        MoPub.initializeSdk(this, SdkConfiguration.Builder(AppConfig.moPubBannerUnitId).build(), createSdkInitListener())
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    /**
     * Compresses wallpaperBitmap to JPEG at quality 100 in memory, then writes the bytes to
     * Download/MahadevWallpaper on external storage. A null bitmap skips compression, so the
     * buffer stays empty.
     */
    fun saveWallpaper() {
        val bytes = ByteArrayOutputStream()
        wallpaperBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val wallpaperDirectory = File(Environment.getExternalStorageDirectory().path + "/Download/" + "MahadevWallpaper")
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }
        try {
            val directoryPath = wallpaperDirectory.absolutePath
            // The name comes from the current milliseconds; for example, 12345 gives
            // MahadevWallpaper12345.jpg.
            val fileName = "MahadevWallpaper" + System.currentTimeMillis() + ".jpg"
            val fileReplace = Regex(" ").replace(fileName, "")
            val imageFile = File(directoryPath, fileReplace)
            imageFile.createNewFile()
            //write the bytes in file
            val outputStream = FileOutputStream(imageFile)
            // use closes the stream even if write throws, and the exception then reaches the catch
            // below.
            outputStream.use { it.write(bytes.toByteArray()) }
        } catch (e: Exception) {
            progressDialog?.dismiss()
            Toast.makeText(applicationContext, "Image not saved", Toast.LENGTH_LONG).show()
            return
        }
        Toast.makeText(applicationContext, "Image saved successfully", Toast.LENGTH_LONG).show()
        if (progressDialog?.isShowing!!) {
            progressDialog?.dismiss()
        }
    }

}
