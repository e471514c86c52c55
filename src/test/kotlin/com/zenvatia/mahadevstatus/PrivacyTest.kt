/*
 * Follows the privacy button from HomeActivity into PrivacyActivity. It checks the started intent,
 * the policy URL loaded into the WebView, the banner in the ad container, and that back finishes
 * the screen.
 */
package com.zenvatia.mahadevstatus

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import com.mopub.mobileads.MoPubView
import com.zenvatia.mahadevstatus.activity.HomeActivity
import com.zenvatia.mahadevstatus.activity.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    @Test
    fun homeButtonOpensThePolicyAndBackCloses() {
        val app = freshApp()
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        // Lets the home screen's startup work settle before the click.
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.btnPrivacy).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, opened.component!!.className)
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, opened).setup().get()
        // Runs queued work so the WebView's URL and the banner are set before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://apps.example/privacy/mahadevvs", privacy.findViewById<WebView>(R.id.webview1).url)
        // With no ad fill set, the banner chain ends on MoPub.
        assertTrue(privacy.findViewById<RelativeLayout>(R.id.layoutAdv).getChildAt(0) is MoPubView)
        privacy.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(privacy.isFinishing)
    }
}
