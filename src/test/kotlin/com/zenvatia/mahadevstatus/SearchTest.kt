/*
 * Tests SearchActivity opened the way VideoActivity's search button opens it. Results show in a
 * two-column grid with a full-width ad row after six videos, and a tap opens DetailActivity. A new
 * search replaces the old rows, typing past three characters searches on its own, and empty or
 * offline searches show their own views. The result counts asserted here follow from the titles
 * the test API server returns.
 */
package com.zenvatia.mahadevstatus

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.videostatus.AppConfig
import app.videostatus.VideoItem
import com.zenvatia.mahadevstatus.activity.DetailActivity
import com.zenvatia.mahadevstatus.activity.SearchActivity
import com.zenvatia.mahadevstatus.activity.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /** SearchActivity as VideoActivity's search button starts it. */
    private fun openSearch(): SearchActivity {
        val tabs = Robolectric.buildActivity(VideoActivity::class.java).setup().get()
        tabs.openSearch(View(tabs))
        // The intent VideoActivity started is used as is, so SearchActivity gets the extras it
        // would get on a device.
        return Robolectric.buildActivity(SearchActivity::class.java, shadowOf(tabs).nextStartedActivity).setup().get()
    }

    private val SearchActivity.grid get() = findViewById<RecyclerView>(R.id.listLatest)
    /**
     * With submit false only the text changes, so any search then comes from the activity reacting
     * to the typing itself.
     */
    private fun SearchActivity.query(q: String, submit: Boolean) = findViewById<SearchView>(R.id.searchView).setQuery(q, submit)

    @Test
    fun searchShowsAGridWithAdRowsAndOpensTheTappedVideo() {
        freshApp()
        // A count of 1 keeps the video tap below off an ad turn, unlike the count of 2 in the next
        // test.
        AppConfig.setTapCount(1)
        val search = openSearch()
        waitFor("latest list") { AppConfig.videoList.isNotEmpty() }
        search.query("sh", true)
        // 8 titles hold "sh" (Om Namah Shivaya, ...): an ad row after the 6th, spanning both columns
        waitFor("results") { search.grid.adapter?.itemCount == 9 }
        val grid = search.grid
        // Type 1 is the ad row at position 6, so the seventh and eighth results sit at positions 7
        // and 8.
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 1, 0, 0), (0 until 9).map { grid.adapter!!.getItemViewType(it) })
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(6))
        // Position 2 is a video cell; its title is compared with the one the detail screen shows.
        val row = grid.findViewHolderForAdapterPosition(2)!!.itemView
        val title = row.findViewById<TextView>(R.id.lblTitle).text.toString()
        row.findViewById<View>(R.id.image).performClick()
        val intent = shadowOf(search).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        assertEquals(title, detail.findViewById<TextView>(R.id.category_name).text.toString())
        // a second search replaces the first one's rows
        search.query("bholenath", true)
        waitFor("second results") { search.grid.adapter?.itemCount == 2 }
        // videoList holds only the results, so two titles give two cells and no ad row.
        assertEquals(listOf("Bholenath Morning Aarti", "Bholenath Shravan Song"), search.videoList.map { it.title })
    }

    @Test
    fun aVideoTappedOnAnAdTurnBeforeTheAdSdksStartOpensWithNoAd() {
        freshApp()
        AppConfig.setTapCount(2)
        // not yet visible: the MoPub init callback is still queued on the main looper
        val search = Robolectric.buildActivity(SearchActivity::class.java).create().start().resume().get()
        // One empty VideoItem is enough, since the click only needs an entry at index 0.
        search.videoList.add(VideoItem())
        search.onVideoClick(0)
        assertEquals(DetailActivity::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)
    }

    @Test
    fun typingPastThreeCharactersSearchesAndAnEmptyAnswerClearsTheGridThenOffline() {
        val app = freshApp()
        val search = openSearch()
        val hint = search.findViewById<View>(R.id.searchVideo)
        val noRecord = search.findViewById<View>(R.id.layoutNorecord)
        val offline = search.findViewById<View>(R.id.layoutConnection)
        // Three characters without submit start no search: no dialog opens and the hint stays
        // visible.
        search.query("zzz", false)
        assertFalse(search.dialog!!.isShowing)
        assertEquals(View.VISIBLE, hint.visibility)
        search.query("sh", true)
        waitFor("results") { search.grid.adapter?.itemCount == 9 && !search.dialog!!.isShowing }
        // Four characters search without a submit; this query finds nothing, so the no-record view
        // shows and the adapter is removed.
        search.query("zzzz", false)
        waitFor("no record") { noRecord.visibility == View.VISIBLE && !search.dialog!!.isShowing }
        assertNull(search.grid.adapter)
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(null)
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        search.query("sh", true)
        // Offline, the connection view shows instead of no-record and no request dialog opens.
        assertEquals(View.VISIBLE to View.GONE, offline.visibility to noRecord.visibility)
        assertFalse(search.dialog!!.isShowing)
    }
}
