/*
 * Tests the wallpaper grid and its detail pager, which share the static AppConfig.categoryList.
 * The grid test checks that the load shows each wallpaper once, that the second tap goes through
 * an interstitial and that a one-item list is fetched again on return. The detail tests check
 * saving and setting the wallpaper and the menu hiding on ad pages. They also check the failure
 * toasts for a blocked folder and an image that does not load. One test checks that an ad turn
 * before the SDK is set up still opens the detail.
 */
package com.zenvatia.mahadevstatus

import android.app.WallpaperManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.videostatus.AppConfig
import app.videostatus.Category
import com.mopub.common.MoPub
import com.zenvatia.mahadevstatus.activity.WallpaperActivity
import com.zenvatia.mahadevstatus.activity.WallpaperDetailActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    private fun tap(list: RecyclerView, pos: Int) =
        list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<ImageView>(R.id.image).performClick()

    @Test
    fun gridShowsEachWallpaperOnceAndAdsEverySecondTap() {
        freshApp()
        AppConfig.categoryList.clear()
        // The first tap then opens directly and the second is an ad turn.
        AppConfig.setTapCount(1)
        MoPub.setFillForTests(true)
        try {
            val act = Robolectric.buildActivity(WallpaperActivity::class.java).setup().get()
            waitFor("wallpapers") { act.progressDialog?.isShowing == false && AppConfig.categoryList.size > 0 }
            // Waiting and then idling lets a fetch begun on resume land, so a duplicate append
            // would show in the check below.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            // each of the 5 wallpapers once (onCreate and onResume both fetched before)
            assertEquals(List(5) { 1 }, AppConfig.categoryList.map { it.itemType })
            // Each entry's name holds its image URL.
            assertEquals("http://localhost:${Api.server.port}/media/wall1.png", AppConfig.categoryList[0].name)
            val list = act.findViewById<RecyclerView>(R.id.listLatest)
            tap(list, 0) // first tap opens the detail at once
            val first = shadowOf(act).nextStartedActivity
            assertEquals(WallpaperDetailActivity::class.java.name, first.component!!.className)
            assertEquals(0, first.getIntExtra("pos", -1))
            tap(list, 3) // second tap shows the MoPub interstitial; the detail opens when it is dismissed
            assertNull(shadowOf(act).nextStartedActivity)
            shadowOf(Looper.getMainLooper()).idle()
            // The detail opens at the tapped position once the interstitial is dismissed.
            assertEquals(3, shadowOf(act).nextStartedActivity.getIntExtra("pos", -1))
            // a one-wallpaper list is fetched again on each return to the grid; the answer replaces it
            AppConfig.categoryList.clear()
            // A single entry whose image is a bare file name, kept as given.
            withAnswer({ """{"data":[{"image":"one.png"}]}""" }) {
                val one = Robolectric.buildActivity(WallpaperActivity::class.java).setup()
                waitFor("one wallpaper") { one.get().progressDialog?.isShowing == false }
                // Pausing and resuming triggers the fetch again.
                one.pause().resume()
                waitFor("again") { one.get().progressDialog?.isShowing == false }
                // Still one entry, so the answer replaced the list rather than adding to it.
                assertEquals(listOf("one.png"), AppConfig.categoryList.map { it.name })
            }
        } finally {
            MoPub.setFillForTests(false)
        }
    }

    @Test
    fun detailSavesAndSetsWallpaperAndHidesMenuOnAds() {
        freshApp()
        AppConfig.categoryList.clear()
        // Entries 1 and 2 are images and entry 3 is an ad page.
        for (i in 1..3) AppConfig.categoryList.add(Category().apply {
            name = "http://localhost:${Api.server.port}/media/wall$i.png"; itemType = if (i == 3) 2 else 1
        })
        val act = Robolectric.buildActivity(WallpaperDetailActivity::class.java,
            Intent().putExtra("pos", 1)).setup().get()
        val pager = act.findViewById<ViewPager>(R.id.pager)
        // The pager opens at the "pos" extra.
        assertEquals(1, pager.currentItem)
        act.findViewById<View>(R.id.lblDownload).performClick()
        waitFor("saved toast") { ShadowToast.getTextOfLatestToast() == "Image saved successfully" }
        // Saved wallpapers go to a fixed folder, not one named by AppConfig.appName.
        val saved = File(Environment.getExternalStorageDirectory(), "Download/MahadevWallpaper").listFiles()!!
        assertEquals(1, saved.size)
        assertEquals(listOf(0xFF, 0xD8), saved[0].readBytes().take(2).map { it.toInt() and 0xFF }) // a JPEG
        act.findViewById<View>(R.id.lblSet).performClick()
        waitFor("wallpaper set") { ShadowToast.getTextOfLatestToast() == "Wallpaper Set." }
        // Robolectric's wallpaper shadow keeps the bitmap set for the system flag.
        assertNotNull(shadowOf(WallpaperManager.getInstance(act)).getBitmap(WallpaperManager.FLAG_SYSTEM))
        val menu = act.findViewById<View>(R.id.menu_red)
        pager.currentItem = 2
        // The ad page hides the menu, and returning to page 0 shows it again.
        assertEquals(View.GONE, menu.visibility)
        pager.currentItem = 0
        assertEquals(View.VISIBLE, menu.visibility)
    }

    @Test
    fun secondTapBeforeTheAdSdkIsUpOpensTheDetail() {
        freshApp()
        AppConfig.setTapCount(2)
        // Only create() runs, so the activity stays short of the later lifecycle steps.
        val act = Robolectric.buildActivity(WallpaperActivity::class.java).create().get()
        act.onItemClicked(0) // MoPub's init callback has not run: no MoPub interstitial yet
        assertEquals(WallpaperDetailActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun detailTellsOfFailuresAndHidesMenuOnAnAdStartPage() {
        freshApp()
        AppConfig.categoryList.clear()
        // A null image gives a null name and marks the ad entry at index 2.
        for (img in listOf("missing.png", "wall1.png", null)) AppConfig.categoryList.add(Category().apply {
            name = img?.let { "http://localhost:${Api.server.port}/media/$it" }; itemType = if (img == null) 2 else 1
        })
        val act = Robolectric.buildActivity(WallpaperDetailActivity::class.java,
            Intent().putExtra("pos", 2)).setup().get()
        // Starting on the ad page hides the menu from the first frame.
        assertEquals(View.GONE, act.findViewById<View>(R.id.menu_red).visibility)
        val pager = act.findViewById<ViewPager>(R.id.pager)
        // a file where the wallpaper folder should be: saving fails
        File(Environment.getExternalStorageDirectory(), "Download").mkdirs()
        // An empty file where the folder should be blocks the save.
        File(Environment.getExternalStorageDirectory(), "Download/MahadevWallpaper").writeText("")
        pager.currentItem = 1
        act.findViewById<View>(R.id.lblDownload).performClick()
        // Waits for any toast, then checks which one it was.
        waitFor("save ends") { ShadowToast.getLatestToast() != null }
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast())
        pager.currentItem = 0 // an image that does not load
        act.findViewById<View>(R.id.lblSet).performClick()
        waitFor("load fails") { ShadowToast.getTextOfLatestToast() == "Wallpaper not set." }
        // The progress dialog must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
