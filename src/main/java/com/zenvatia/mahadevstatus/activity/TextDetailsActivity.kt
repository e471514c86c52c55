/*
 * Shows AppConfig.textStatusList one item per page in a ViewPager, starting at the index passed as
 * the "pos" extra, and keeps currentPosition in step with the visible page. Every copy and share
 * button reads textStatusList[currentPosition].name. onPageSelected hides the whole button row on
 * type-2 slots, which carry no text. onCreate sets up the pager before attaching listeners, then
 * starts the ad SDKs and a banner chain that falls from AdMob to Unity to MoPub.
 */
package com.zenvatia.mahadevstatus.activity

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.adapters.TextPagerAdapter
import app.videostatus.AppConfig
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

/**
 * Pages through the shared textStatusList starting at the "pos" extra and offers copy and share
 * actions for the current text.
 */
class TextDetailsActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    var context: Context? = null
    var adapter: TextPagerAdapter? = null
    /**
     * Index into the global textStatusList for the page on screen; each button action in onClick
     * reads the entry at this index.
     */
    var currentPosition = 0
    private var pager: ViewPager? = null
    private var moPubBanner: MoPubView? = null
    private var adLayout: RelativeLayout? = null
    private var unityBanner: BannerView? = null
    private var copyButton: ImageView? = null
    private var whatsappButton: ImageView? = null
    private var instaButton: ImageView? = null
    private var fbButton: ImageView? = null
    private var moreButton: ImageView? = null
    private var buttonLayout: LinearLayout? = null
    /**
     * The "pos" extra from the starting intent, 0 when the extra is absent.
     */
    var initialPosition = 0
    /**
     * First step of the banner chain. A fresh AdView replaces adLayout's contents, and a failed
     * load falls back to loadUnityBanner.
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
     * Second banner step: a 320x50 Unity banner that hands over to loadMoPubBanner if it fails.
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
     * Last banner step, with no listener, so a failure here ends the chain.
     */
    private fun loadMoPubBanner() {
        adLayout?.removeAllViews()
        moPubBanner = MoPubView(this)
        moPubBanner!!.setAdUnitId(AppConfig.moPubBannerUnitId)
        moPubBanner!!.loadAd()
        adLayout?.addView(moPubBanner)
    }

    override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        currentPosition = position
        // currentPosition indexes the global textStatusList, so the pager adapter must be built from
        // that same list for the indices to match.
        if (AppConfig.textStatusList[currentPosition].itemType == 2) buttonLayout?.visibility = View.GONE else buttonLayout?.visibility = View.VISIBLE
    }

    override fun onPageScrollStateChanged(state: Int) {}
    /**
     * Only finishes this screen, which returns to whatever activity started it.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Dispatches on the view id; a null view or any other id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnCopy -> {
                // Gets a handle to the clipboard service.
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("text", AppConfig.textStatusList[currentPosition].name)
                // If the clipboard service comes back null the copy is skipped, but the toast
                // below still appears.
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(this@TextDetailsActivity, "Text Copied", Toast.LENGTH_SHORT).show()
            }
            R.id.btnWhatsapp -> {
                val whatsappIntent = Intent()
                whatsappIntent.action = Intent.ACTION_SEND
                // Tying the intent to one package makes startActivity throw
                // ActivityNotFoundException when that app is missing; the catch turns this into a
                // toast. The Instagram and Facebook branches work the same way.
                whatsappIntent.setPackage("com.whatsapp")
                whatsappIntent.type = "text/plain"
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.textStatusList[currentPosition].name)
                try {
                    startActivity(whatsappIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(applicationContext, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.btnInsta -> {
                val instaIntent = Intent()
                instaIntent.action = Intent.ACTION_SEND
                instaIntent.setPackage("com.instagram.android")
                instaIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.textStatusList[currentPosition].name)
                instaIntent.type = "text/plain"
                instaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(instaIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(applicationContext, "Instagram Not Installed", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.btnFb -> {
                val fbIntent = Intent()
                fbIntent.action = Intent.ACTION_SEND
                fbIntent.setPackage("com.facebook.katana")
                fbIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.textStatusList[currentPosition].name)
                fbIntent.type = "text/plain"
                fbIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(fbIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(applicationContext, "Facebook Not Installed", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.btnMore -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.textStatusList[currentPosition].name)
                // With no target package, the chooser lists every app that accepts text/plain.
                startActivity(Intent.createChooser(shareIntent, "Share Text"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_details)
        context = this
        // pos must be a valid index into textStatusList, because onPageSelected reads the list
        // directly; with an empty list the call below throws.
        initialPosition = intent.getIntExtra("pos", 0)
        currentPosition = initialPosition
        copyButton = findViewById(R.id.btnCopy)
        whatsappButton = findViewById(R.id.btnWhatsapp)
        instaButton = findViewById(R.id.btnInsta)
        fbButton = findViewById(R.id.btnFb)
        moreButton = findViewById(R.id.btnMore)
        buttonLayout = findViewById(R.id.layoutButton)
        adLayout = findViewById(R.id.layoutAdv)
        pager = findViewById(R.id.pager)
        // The adapter is built from the same global list that onPageSelected and onClick index, so
        // the page numbers and list indices match.
        adapter = TextPagerAdapter(context!!, AppConfig.textStatusList)
        pager?.setAdapter(adapter)
        // The listener is attached after setCurrentItem, so the selection of the first page does
        // not reach onPageSelected; it is called here, so a type-2 start slot hides the buttons too.
        pager?.setCurrentItem(initialPosition)
        onPageSelected(initialPosition)
        pager?.addOnPageChangeListener(this)
        // The five buttons share this activity's onClick, which tells them apart by view id.
        copyButton?.setOnClickListener(this)
        whatsappButton?.setOnClickListener(this)
        instaButton?.setOnClickListener(this)
        fbButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)
        // The SDKs are started before the first banner request.
        initAds()
        loadAdMobBanner()
    }

    fun openSearch(v: View) {
        onBackPressed()
    }

    /**
     * Starts MoPub with the banner unit id and a listener that does nothing, then starts Unity.
     * This screen uses both only for the banner fallbacks.
     */
    fun initAds() {
        val sdkConfiguration = SdkConfiguration.Builder(AppConfig.moPubBannerUnitId).build()
        MoPub.initializeSdk(this, sdkConfiguration, initListener)
        UnityAds.initialize(this, AppConfig.appId, AppConfig.isDebug)
    }

    /**
     * Builds a new listener on each read; it does nothing when the MoPub SDK reports it is ready.
     */
    private val initListener: SdkInitializationListener
        private get() = SdkInitializationListener { }
}
