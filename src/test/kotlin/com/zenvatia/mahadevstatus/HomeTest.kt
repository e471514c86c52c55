/*
 * Covers HomeActivity: the promoted-app fetch, the disclaimer until it is accepted, and the
 * rate-us prompt driven by launch counts kept in prefs. It also covers each button's screen or
 * intent, the banner fallback chain, the interstitial before a screen opens, and the fetch's error
 * paths. Ad fill is switched on per SDK with setFillForTests and switched back off in a finally
 * block, so later tests start with no fill.
 */
package com.zenvatia.mahadevstatus

import android.app.Application
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import app.videostatus.AppConfig
import app.videostatus.AppPrefs
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.mopub.common.MoPub
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView
import com.zenvatia.mahadevstatus.activity.ExitActivity
import com.zenvatia.mahadevstatus.activity.HomeActivity
import com.zenvatia.mahadevstatus.activity.TextActivity
import com.zenvatia.mahadevstatus.activity.VideoActivity
import com.zenvatia.mahadevstatus.activity.WallpaperActivity
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Each call builds a new activity on the same app, so prefs written during one launch are seen
     * by the next.
     */
    private fun launch(app: Application): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Robolectric removes the intent it returns, so each call gives the next unread one, or null
     * if nothing else was started.
     */
    private fun next(a: HomeActivity) = shadowOf(a).nextStartedActivity

    @Test
    fun homeFetchesAppsAsksDisclaimerOnceAndRateUsEveryThirdLaunch() {
        val app = freshApp()
        AppConfig.adsAppList.clear()
        launch(app)
        waitFor("promoted apps") { AppConfig.adsAppList.size == 4 }
        assertEquals("Example App 1", AppConfig.adsAppList[0]["name"])
        // The first launch shows the disclaimer, and accepting it stores 1 under the first-run
        // key.
        val disclaimer = ShadowDialog.getLatestDialog() as AlertDialog
        disclaimer.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(1, AppPrefs.getPrefs()!!.getInt(AppPrefs.getFirstKey(), 0))
        // This second launch counts toward rate-us but shows no dialog, because the disclaimer is
        // already accepted.
        launch(app)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // The third launch brings the rate-us dialog, the second dialog shown in all, and its
        // positive button opens the store page.
        val third = launch(app)
        val rate = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        rate.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=${app.packageName}", next(third).dataString)
        // Once rated, three more launches show nothing new, so the prompt is not asked again.
        repeat(3) { launch(app) }
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun buttonsOpenScreensShareRateMoreAndBackOpensExit() {
        val app = freshApp()
        val home = launch(app)
        idle()
        val targets = mapOf(R.id.btnVideos to VideoActivity::class, R.id.btnWallpapers to WallpaperActivity::class,
            R.id.btnTexts to TextActivity::class)
        for ((button, screen) in targets) {
            home.findViewById<View>(button).performClick()
            assertEquals(screen.java.name, next(home).component!!.className)
        }
        home.findViewById<View>(R.id.btnShareApp).performClick()
        assertEquals(Intent.ACTION_SEND, next(home).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        home.findViewById<View>(R.id.btnRateUs).performClick()
        assertEquals("market://details?id=${app.packageName}", next(home).dataString)
        home.findViewById<View>(R.id.btnMoreApps).performClick()
        assertTrue(next(home).dataString!!.startsWith("https://play.google.com/store/apps/developer"))
        home.onBackPressed()
        assertEquals(ExitActivity::class.java.name, next(home).component!!.className)
    }

    // AdMob fails -> Unity fails -> MoPub: the container ends with the MoPub view; a filled source keeps its banner.
    @Test
    fun bannerChainFallsBackToMoPub() {
        val app = freshApp()
        fun banner(): View {
            val c = launch(app).findViewById<RelativeLayout>(R.id.layoutAdv)
            idle()
            // Whichever source fills, the container ends with exactly one view.
            assertEquals(1, c.childCount)
            return c.getChildAt(0)
        }
        assertTrue(banner() is MoPubView)
        try {
            UnityAds.setFillForTests(true)
            assertTrue(banner() is BannerView)
            MobileAds.setFillForTests(true)
            // AdMob is first in the chain, so its banner wins even while Unity also has fill.
            assertTrue(banner() is AdView)
        } finally {
            UnityAds.setFillForTests(false)
            MobileAds.setFillForTests(false)
        }
    }

    // With AdMob fill the screen opens and the interstitial shows; with MoPub fill the screen opens once the ad is dismissed.
    @Test
    fun interstitialChainBeforeAScreen() {
        val app = freshApp()
        try {
            MobileAds.setFillForTests(true)
            val home = launch(app)
            idle()
            // With AdMob fill the screen starts at once, and the interstitial's dismissal is then
            // logged under the activity's tag.
            home.findViewById<View>(R.id.btnWallpapers).performClick()
            assertEquals(WallpaperActivity::class.java.name, next(home).component!!.className)
            idle()
            assertTrue(ShadowLog.getLogsForTag("HomeActivity").any { it.msg == "Ad was dismissed." })
        } finally {
            MobileAds.setFillForTests(false)
        }
        try {
            MoPub.setFillForTests(true)
            val home = launch(app)
            idle()
            home.findViewById<View>(R.id.btnTexts).performClick()
            // With MoPub fill nothing starts at the click; the screen intent appears only after
            // idle() runs the dismissal.
            assertNull(next(home))
            idle()
            assertEquals(TextActivity::class.java.name, next(home).component!!.className)
        } finally {
            MoPub.setFillForTests(false)
        }
    }

    // A 403 (wrong token) and an answer without "data" leave the list as it was; a later good fetch fills it once.
    @Test
    fun promotedAppsErrorPaths() {
        val app = freshApp()
        AppConfig.adsAppList.clear()
        AppConfig.setSecureToken("wrong")
        launch(app)
        // Set on the server thread when the data-less answer is served, so the wait knows the
        // second launch's request arrived.
        val served = AtomicBoolean()
        withAnswer({ served.set(true); "{}" }) {
            AppConfig.setSecureToken(Api.token)
            launch(app)
            waitFor("the answer without data") { served.get() }
        }
        assertEquals(0, AppConfig.adsAppList.size)
        // freshApp restores the test server's URL and token, so this launch's fetch fills the list
        // with its four apps.
        freshApp()
        launch(app)
        waitFor("promoted apps") { AppConfig.adsAppList.size == 4 }
    }
}
