/*
 * Runs MainActivity, the splash, through to HomeActivity and checks how it sets the base URL and
 * the daily token. A fresh read stores the token with today's date, and a launch on the same date
 * reuses the stored token. A failed read keeps the stored token, and the app reaches home through
 * the permission request. The firebase.data property is pointed at a missing file to make the read
 * fail.
 */
package com.zenvatia.mahadevstatus

import android.os.Looper
import app.videostatus.AppConfig
import app.videostatus.AppPrefs
import com.zenvatia.mahadevstatus.activity.HomeActivity
import com.zenvatia.mahadevstatus.activity.MainActivity
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * Uses the dd/MM/yyyy form expected under currDateKey.
     */
    private val today = SimpleDateFormat("dd/MM/yyyy").format(Date())

    private fun launchToHome(): MainActivity {
        // Cleared so the asserts see values the splash sets, not freshApp's.
        AppConfig.setBaseUrl("")
        AppConfig.setSecureToken("")
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first idle runs the startup callbacks; three seconds of looper time then let the
        // splash timer fire.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        return splash
    }

    @Test
    fun splashReadsTheDayTokenAndOpensHome() {
        val app = freshApp()
        launchToHome()
        // The splash builds the URL on api.port (8089 by default), not on the test server's chosen
        // port.
        assertEquals("http://localhost:${Integer.getInteger("api.port", 8089)}/", AppConfig.baseUrl)
        assertEquals(Api.token, AppConfig.secureToken)
        val prefs = app.getSharedPreferences(AppPrefs.getPrefsName(), 0)
        assertEquals(Api.token, prefs.getString(AppPrefs.tokenKey, null))
        assertEquals(today, prefs.getString(AppPrefs.currDateKey, null))
    }

    @Test
    fun sameDayLaunchUsesTheCachedToken() {
        val app = freshApp()
        app.getSharedPreferences(AppPrefs.getPrefsName(), 0).edit()
            .putString(AppPrefs.currDateKey, today).putString(AppPrefs.tokenKey, "cached").commit()
        launchToHome()
        assertEquals("cached", AppConfig.secureToken)
    }

    @Test
    fun aFailedTokenReadKeepsTheCachedTokenAndOpensHomeThroughThePermissionRequest() {
        val app = freshApp()
        // A stored token with no date, so the splash tries a new read and that read fails.
        app.getSharedPreferences(AppPrefs.getPrefsName(), 0).edit().putString(AppPrefs.tokenKey, "cached").commit()
        val data = System.getProperty("firebase.data")
        System.setProperty("firebase.data", "target/no-such-database.json")
        try {
            val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val request = shadowOf(splash).lastRequestedPermission
            // After the failed read the splash asks for permissions with code 111, and only the
            // result moves on to home.
            assertEquals(111, request.requestCode)
            // Android answers at once for permissions already granted
            splash.onRequestPermissionsResult(111, request.requestedPermissions, IntArray(request.requestedPermissions.size))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
            assertEquals("cached", AppConfig.secureToken)
        } finally {
            // Restores the property, clearing it if it was unset, so later tests read as before.
            if (data == null) System.clearProperty("firebase.data") else System.setProperty("firebase.data", data)
        }
    }
}
