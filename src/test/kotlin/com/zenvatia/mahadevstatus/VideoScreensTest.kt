/*
 * Tests VideoActivity's bottom bar and pager together with its latest, popular and downloads tabs,
 * reaching the shared fragments through MainTab. Each test must call start() first. It resets the
 * app, both static video lists, the tap counter and each fragment's paging fields, then sets
 * connectivity before building the activity. close() runs after every test, waiting until no tab
 * shows a progress dialog and then tearing the activity down. Helpers scroll to and tap a row,
 * take the next started intent, list ad-row positions and sample grid span sizes. The tests use
 * them to check an ad row after every six entries, paging on scroll, retries and which detail
 * screen opens.
 */
package com.zenvatia.mahadevstatus

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.videostatus.AppConfig
import app.videostatus.VideoTypeLookup
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mopub.common.MoPub
import com.zenvatia.mahadevstatus.activity.DetailActivity
import com.zenvatia.mahadevstatus.activity.DetailActivity1
import com.zenvatia.mahadevstatus.activity.SearchActivity
import com.zenvatia.mahadevstatus.activity.VideoActivity
import com.zenvatia.mahadevstatus.activity.VideoViewActivity
import com.zenvatia.mahadevstatus.utilsfile.MainTab
import download.LatestVideosFragment
import download.PopularFragment
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowNetworkInfo

/** VideoActivity and its three tabs. Each MainTab holds one fragment for the whole JVM, so its paging is reset here. */
@RunWith(RobolectricTestRunner::class)
class VideoScreensTest {
    private lateinit var app: Application
    /**
     * Nullable so close() still runs when a test never called start().
     */
    private var controller: ActivityController<VideoActivity>? = null
    /**
     * Getters, so each use reads the fragment MainTab currently holds.
     */
    private val latest get() = MainTab.LOGS.getFragment() as LatestVideosFragment
    private val popular get() = MainTab.PROGRESS.getFragment() as PopularFragment

    private fun start(online: Boolean = true): VideoActivity {
        app = freshApp()
        AppConfig.videoList.clear()
        AppConfig.randomVideoList.clear()
        AppConfig.setTapCount(1)
        // The fragments outlive each test, so page number, ad counter and the load-more flag from
        // an earlier test would otherwise carry into this test's first request.
        latest.run { pageNo = 1; adCounter = 0; canLoadMore = true }
        popular.run { pageNo = 1; adCounter = 0; canLoadMore = true }
        // Set before the activity is built, so an offline start shows the retry layout at once.
        online(online)
        controller = Robolectric.buildActivity(VideoActivity::class.java, Intent(app, VideoActivity::class.java)).setup()
        return controller!!.get()
    }

    @After
    fun close() {
        // Lets the tabs' requests land, then frees the shared fragments for the next activity.
        waitFor("requests") { listOf(latest.progressDialog, popular.progressDialog).none { it?.isShowing == true } }
        // Safe calls make this a no-op when start() never ran.
        controller?.pause()?.stop()?.destroy()
    }

    private fun online(on: Boolean) {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // A null NetworkInfo reads as having no active network.
        val info = if (!on) null else ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
        // Both the per-type and the active network are set so either kind of lookup sees the same
        // state.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info)
        cm.setActiveNetworkInfo(info)
    }

    private fun tap(list: RecyclerView, position: Int): Boolean {
        list.scrollToPosition(position) // the tab's fragment restores the scroll of its last view
        // Letting the looper run 100 ms lays out the scrolled rows, so the holder lookup below
        // finds the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.image).performClick()
    }

    /**
     * nextStartedActivity consumes the intent, so each call returns the next one or null.
     */
    private fun opened(a: VideoActivity): Intent? = shadowOf(a).nextStartedActivity

    /** Positions the list shows as ad rows. */
    private fun adSlots(list: RecyclerView) = (0 until list.adapter!!.itemCount).filter { list.adapter!!.getItemViewType(it) == 1 }

    /**
     * With an ad after every six entries, positions 0–5 are videos, 6 is an ad, 7–12 are videos
     * and 13 is an ad. The expected spans of [1, 2, 1, 2] therefore mean ad rows span two columns
     * and videos one.
     */
    private fun spans(list: RecyclerView) = (list.layoutManager as GridLayoutManager).spanSizeLookup.let { l ->
        listOf(5, 6, 7, 13).map { l.getSpanSize(it) }
    }

    private fun navigate(a: VideoActivity, id: Int) =
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).findViewById<View>(id).performClick()

    @Test
    fun tabsFollowTheBottomBarAndSwipesWithTheirTitles() {
        val a = start()
        val pager = a.findViewById<ViewPager>(R.id.view_pager)
        val nav = a.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        // Collects the page index, selected bar item and title so each step checks all three
        // together.
        val state = { listOf(pager.currentItem, nav.selectedItemId, a.findViewById<TextView>(R.id.title).text.toString()) }
        assertEquals(listOf(0, R.id.bottom_navigation_item_logs, "Latest Status"), state())
        navigate(a, R.id.bottom_navigation_item_progress)
        assertEquals(listOf(1, R.id.bottom_navigation_item_progress, "Popular Status"), state())
        // Swiping the pager directly must also move the bar selection and the title.
        pager.currentItem = 2
        assertEquals(listOf(2, R.id.bottom_navigation_item_profile, "My Downloads"), state())
        a.findViewById<View>(R.id.btnSearch).performClick()
        assertEquals(SearchActivity::class.java.name, opened(a)!!.component!!.className)
        a.findViewById<View>(R.id.btnMenu).performClick()
        // The menu button finishes the activity.
        assertTrue(a.isFinishing)
    }

    @Test
    fun aMenuIdOfNoTabIsNotSelected() {
        val a = start()
        // An id that is no tab finds no type, so the item is refused and page 0 with its title
        // stays.
        assertNull(VideoTypeLookup.findByCode(R.id.btnSearch))
        assertFalse(a.onNavigationItemSelected(RoboMenuItem(R.id.btnSearch)))
        assertEquals(0, a.findViewById<ViewPager>(R.id.view_pager).currentItem)
        assertEquals("Latest Status", a.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun latestListPagesOnScrollWithAnAdSlotAfterEverySixAndOpensTheVideo() {
        val a = start()
        val list = latest.recyclerView!!
        // 11 entries are ten videos plus the ad row at 6.
        waitFor("page 1") { list.adapter?.itemCount == 11 }
        assertEquals(listOf(6), adSlots(list))
        assertEquals(listOf(1, 2, 1, 2), spans(list))
        tap(list, 0)
        val detail = opened(a)!!
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("Har Har Mahadev", detail.getStringExtra("VideoName"))
        assertEquals("http://localhost:${Api.server.port}/media/video.mp4", detail.getStringExtra("VideoLink"))
        // Scrolling past the end starts the page-2 request.
        list.scrollBy(0, 10000)
        // Up and down again while page 2 loads asks for no page (offline, a request would show the retry layout).
        online(false)
        list.scrollBy(0, -300)
        list.scrollBy(0, 10000)
        // A hidden retry layout while offline shows that no second request was made.
        assertEquals(View.GONE, latest.view!!.findViewById<View>(R.id.layoutConnection).visibility)
        // 17 entries hold ad rows at 6 and 13.
        waitFor("page 2") { AppConfig.videoList.size == 17 }
        assertEquals(listOf(6, 13), adSlots(list))
    }

    @Test
    fun everyFifthTapTriesAnInterstitialBeforeTheVideo() {
        // Paired with the reset in finally so no other test inherits the setting.
        MoPub.setFillForTests(true)
        try {
            val a = start()
            val list = latest.recyclerView!!
            waitFor("page 1") { list.adapter?.itemCount == 11 }
            // Taps one to four open the detail directly.
            repeat(4) {
                tap(list, 0)
                assertEquals(DetailActivity::class.java.name, opened(a)!!.component!!.className)
            }
            tap(list, 0)
            // The fifth tap starts nothing yet and puts the counter back to 1.
            assertNull(opened(a))
            assertEquals(1, AppConfig.tapCount)
            // Running the main looper lets the interstitial finish, after which the detail opens.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(DetailActivity::class.java.name, opened(a)!!.component!!.className)
        } finally {
            MoPub.setFillForTests(false)
        }
    }

    @Test
    fun offlineAndAnAnswerWithoutDataKeepPageOneForTheRetry() {
        start(online = false)
        val view = latest.view!!
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layoutConnection).visibility)
        online(true)
        // "{}" is an answer with no data, so the list stays empty and pageNo stays 1, and the next
        // retry asks for page 1 again.
        withAnswer({ "{}" }) {
            view.findViewById<View>(R.id.txtRetry).performClick()
            assertEquals(View.GONE, view.findViewById<View>(R.id.layoutConnection).visibility)
            waitFor("answer without data") { latest.progressDialog?.isShowing == false }
            assertEquals(listOf(0, 1), listOf(AppConfig.videoList.size, latest.pageNo))
        }
        // Outside withAnswer the normal answer comes back and page 1 loads.
        view.findViewById<View>(R.id.txtRetry).performClick()
        waitFor("page 1") { latest.recyclerView!!.adapter?.itemCount == 11 }
    }

    @Test
    fun popularListIsMostDownloadedFirstPagesAndOpensTheVideo() {
        val a = start()
        navigate(a, R.id.bottom_navigation_item_progress)
        val list = popular.recyclerView!!
        waitFor("popular page 1") { list.adapter?.itemCount == 11 }
        // The popular list is ordered by download count, highest first.
        assertEquals(listOf("1960", "1725"), AppConfig.randomVideoList.take(2).map { it.downloadCount })
        assertEquals(listOf(6), adSlots(list))
        assertEquals(listOf(1, 2, 1, 2), spans(list))
        tap(list, 1)
        val detail = opened(a)!!
        assertEquals(DetailActivity1::class.java.name, detail.component!!.className)
        // The extras carry the tapped row's position and its download count.
        assertEquals(listOf(1, "1725"), listOf(detail.getIntExtra("position", -1), detail.getStringExtra("download")))
        list.scrollBy(0, 10000)
        waitFor("popular page 2") { AppConfig.randomVideoList.size == 17 }
    }

    @Test
    fun bothListsPageAfterAResumeAndAgainAfterAFailedPage() {
        val a = start()
        // Paging must still work over the adapter set on resume.
        controller!!.pause().resume() // each tab sets a new adapter over its kept list
        for ((tab, list) in listOf(R.id.bottom_navigation_item_logs to latest.recyclerView!!, R.id.bottom_navigation_item_progress to popular.recyclerView!!)) {
            navigate(a, tab)
            waitFor("page 1") { list.adapter?.itemCount == 11 }
            withAnswer({ "x" }) { // page 2 fails once, then loads on the next scroll
                list.scrollBy(0, 10000)
                waitFor("failed page 2") { listOf(latest.progressDialog, popular.progressDialog).none { it!!.isShowing } }
            }
            // Scrolling up and back down asks again for the page that failed.
            list.scrollBy(0, -300)
            list.scrollBy(0, 10000)
            waitFor("page 2") { list.adapter!!.itemCount == 17 }
            list.scrollBy(0, 10000)
            // A holder at 16, the last entry, shows the new rows are laid out and reachable.
            assertTrue(list.findViewHolderForAdapterPosition(16) != null)
        }
    }

    @Test
    fun anAdTurnBeforeTheMoPubSdkIsUpOpensTheVideo() {
        val a = start()
        // Waits for both lists so index 0 exists for the fresh fragments below.
        waitFor("lists") { AppConfig.videoList.size == 11 && AppConfig.randomVideoList.size == 11 }
        // Fresh fragments: their MoPub init callback waits on the main looper, no other ad is ready.
        for ((f, detail) in listOf(LatestVideosFragment() to DetailActivity::class, PopularFragment() to DetailActivity1::class)) {
            // Setting the counter to adTapInterval makes the next click an ad turn.
            AppConfig.setTapCount(AppConfig.adTapInterval)
            // commitNow attaches the fragment synchronously, so the click below runs on an
            // attached fragment.
            a.supportFragmentManager.beginTransaction().add(f, null).commitNow()
            if (f is PopularFragment) f.onVideoClick(0) else (f as LatestVideosFragment).onItemClick(0)
            assertEquals(detail.java.name, opened(a)!!.component!!.className)
        }
    }

    @Test
    fun downloadsListTheSavedFilesOrTheEmptyState() {
        val a = start()
        // The folder sits at the same path as the app's video downloads.
        val dir = File(Environment.getExternalStorageDirectory(), "Download/${AppConfig.appName}").apply { mkdirs() }
        for (i in 1..7) File(dir, "v$i.mp4").writeText("x")
        navigate(a, R.id.bottom_navigation_item_profile)
        val view = MainTab.PROFILE.getFragment().view!!
        val list = view.findViewById<RecyclerView>(R.id.listDownload)
        // 8 rows are seven files plus the ad row at 6.
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals(listOf(6), adSlots(list))
        assertEquals(listOf(1, 2, 1, 2), spans(list))
        tap(list, 0)
        val video = opened(a)!!
        assertEquals(VideoViewActivity::class.java.name, video.component!!.className)
        // The url extra is the folder path joined with the name extra.
        assertEquals(File(dir, video.getStringExtra("name")!!).path, video.getStringExtra("url"))
        assertEquals(View.GONE, view.findViewById<View>(R.id.layoutConnection).visibility)
        // Resuming reloads the folder without duplicating rows or moving the ad slot.
        controller!!.pause().resume()
        assertEquals(listOf(8, 6), listOf(list.adapter!!.itemCount) + adSlots(list))
        dir.deleteRecursively()
        // With the folder gone, the resume shows the empty-state layout.
        controller!!.pause().resume()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layoutConnection).visibility)
    }
}
