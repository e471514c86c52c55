/*
 * Tests ApiRequest's form body and its ParseError on a non-JSON answer. It also checks how the
 * wallpaper and text screens handle answers with and without a data array, and that AppPrefs
 * values come back through loadPreferences. Each test starts from freshApp(), and the list test
 * serves its own bodies through withAnswer.
 */
package com.zenvatia.mahadevstatus

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.videostatus.ApiRequest
import app.videostatus.AppConfig
import app.videostatus.AppPrefs
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.zenvatia.mahadevstatus.activity.TextActivity
import com.zenvatia.mahadevstatus.activity.WallpaperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiAndPrefsTest {
    @Test
    fun apiRequestSendsFormBodyAndGivesParseErrorForNonJson() {
        val app = freshApp()
        var error: VolleyError? = null
        // The success listener throws, so only the error path can pass. The .png path is expected
        // to return a body that JSONObject cannot parse.
        val request = ApiRequest(Request.Method.POST, AppConfig.baseUrl + "media/wall1.png",
            hashMapOf("search_name" to "Om & \u0950"), { throw AssertionError("not JSON") }, { error = it })
        // Spaces become '+', '&' becomes %26 and U+0950 becomes its three UTF-8 bytes; each pair
        // ends with '&'.
        assertEquals("search_name=Om+%26+%E0%A5%90&", String(request.body))
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", request.bodyContentType)
        Volley.newRequestQueue(app).add(request)
        // Volley parses off the main thread, so the looper is idled until the error listener has
        // run.
        waitFor("error") { error != null }
        assertTrue(error is ParseError)
    }

    @Test
    fun answersWithoutDataLeaveListsEmptyAndAdCellFollowsSixWallpapers() {
        freshApp()
        // The lambda reads this var on every request, so reassigning it changes the next answer.
        var answer = "{}"
        withAnswer({ answer }) {
            AppConfig.categoryList.clear()
            AppConfig.textStatusList.clear()
            val wall = Robolectric.buildActivity(WallpaperActivity::class.java).setup().get()
            val text = Robolectric.buildActivity(TextActivity::class.java).setup().get()
            // Each screen hides its progress dialog once its answer is handled, so both hidden
            // means both answers are in.
            waitFor("both answers") { !wall.progressDialog!!.isShowing && !text.progressDialog!!.isShowing }
            assertTrue(AppConfig.categoryList.isEmpty() && AppConfig.textStatusList.isEmpty())
            assertNull(text.recyclerView!!.adapter)

            answer = "{\"data\":[" + List(7) { "{\"image\":\"w$it\"}" }.joinToString(",") + "]}"
            val grid = Robolectric.buildActivity(WallpaperActivity::class.java).setup().get()
            waitFor("wallpapers") { !grid.progressDialog!!.isShowing }
            // Seven wallpapers give eight cells, with the ad cell (type 2) after the sixth.
            assertEquals(listOf(1, 1, 1, 1, 1, 1, 2, 1), AppConfig.categoryList.map { it.itemType })
            val list = grid.findViewById<RecyclerView>(R.id.listLatest)
            assertEquals(1, list.adapter!!.getItemViewType(6))
            val spans = (list.layoutManager as GridLayoutManager).spanSizeLookup
            // Positions 6 and 13 both span two columns, so the wide span repeats every seven
            // positions, even past the last item.
            assertEquals(listOf(1, 1, 2, 1, 2), listOf(0, 5, 6, 7, 13).map { spans.getSpanSize(it) })
        }
    }

    @Test
    fun appPrefsPutValuesComeBackThroughLoadPreferences() {
        val prefs = AppPrefs.getInstance(freshApp())
        prefs.putInt(AppPrefs.getRateusCountKey(), 2)
        prefs.putBoolean(AppPrefs.getIsRateusKey(), true)
        prefs.putInt(AppPrefs.getFirstKey(), 1)
        prefs.putString(AppPrefs.tokenKey, "tok")
        prefs.loadPreferences()
        assertEquals(2, AppPrefs.getRateusCount())
        assertEquals(true, AppPrefs.getIsRateusDone())
        assertEquals(1, AppPrefs.getFirstRun())
        assertEquals("tok", prefs.getString(AppPrefs.tokenKey, ""))
    }
}
