/*
 * Opens ExitActivity with the intent that HomeActivity starts on back. It checks the three-column
 * grid of the four promoted apps and the store intents from an app cell and from rate. It also
 * checks the banner, cancel back to home, and a toast instead of a crash when no store app can
 * open the link.
 */
package com.zenvatia.mahadevstatus

import android.content.Intent
import android.os.Looper
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.videostatus.AppConfig
import com.mopub.mobileads.MoPubView
import com.zenvatia.mahadevstatus.activity.ExitActivity
import com.zenvatia.mahadevstatus.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExitTest {
    @Test
    fun exitShowsPromotedAppsAndItsButtons() {
        val app = freshApp()
        // Cleared so the wait sees this launch's fetch, not a list left by an earlier test.
        AppConfig.adsAppList.clear()
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        waitFor("promoted apps") { AppConfig.adsAppList.size == 4 }
        home.onBackPressed()
        val toExit = shadowOf(home).nextStartedActivity
        fun open() = Robolectric.buildActivity(ExitActivity::class.java, toExit).setup().get()
        val exit = open()
        // Lets the grid lay out, so view holders exist for the lookups by position below.
        shadowOf(Looper.getMainLooper()).idle()
        val grid = exit.findViewById<RecyclerView>(R.id.listAdv)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(4, grid.adapter!!.itemCount)
        val first = grid.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Example App 1", first.findViewById<TextView>(R.id.lblName).text.toString())
        first.performClick()
        assertEquals("market://details?id=com.example.app1", shadowOf(exit).nextStartedActivity.dataString)
        // With no ad fill set, the banner chain ends on the MoPub view.
        assertTrue(exit.findViewById<RelativeLayout>(R.id.layoutAdv).getChildAt(0) is MoPubView)
        exit.findViewById<TextView>(R.id.lblRate).performClick()
        assertEquals("market://details?id=${app.packageName}", shadowOf(exit).nextStartedActivity.dataString)
        exit.findViewById<TextView>(R.id.lblCancel).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(exit).nextStartedActivity.component!!.className)
        assertTrue(exit.isFinishing)
        // A second exit screen is built from the same intent, since the first one is finishing.
        val other = open()
        // a device with no store app: a toast, no crash
        shadowOf(app).checkActivities(true)
        other.findViewById<TextView>(R.id.lblRate).performClick()
        assertEquals("Play Store is not installed", ShadowToast.getTextOfLatestToast())
        other.findViewById<TextView>(R.id.lblExit).performClick()
        assertTrue(other.isFinishing)
    }
}
