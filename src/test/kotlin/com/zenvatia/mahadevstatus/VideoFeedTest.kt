/*
 * Tests the two video detail screens, one opened from the latest feed and one from the popular
 * feed. For each it checks playback setup, the buffering spinner, saving a download, the media
 * scan and the share intent that follows. The helpers run in the app's order. fill seeds a static
 * list and empties the download folder, open sends the extras a feed would, and checkPage asserts
 * the player source and spinner. download taps a row button and checks the single saved file, and
 * scanned calls the screen's scan callback by reflection. The last test serves a response that
 * breaks midway to drive the error path of both screens.
 */
package com.zenvatia.mahadevstatus

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.videostatus.AppConfig
import app.videostatus.VideoItem
import com.google.android.exoplayer2.ui.PlayerView
import com.sun.net.httpserver.HttpServer
import com.zenvatia.mahadevstatus.activity.DetailActivity
import com.zenvatia.mahadevstatus.activity.DetailActivity1
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoFeedTest {
    /**
     * A getter, so the storage root and AppConfig.appName are read at each use rather than once at
     * construction.
     */
    private val dir get() = File(Environment.getExternalStorageDirectory(), "Download/${AppConfig.appName}")

    /** Fills [list] as LatestVideosFragment / PopularFragment do (videoUrl holds the video link). */
    private fun fill(list: ArrayList<VideoItem>, vararg titles: String, link: String = "http://localhost:${Api.server.port}/media/video.mp4") {
        // Emptying the folder first is what lets download() demand exactly one file.
        dir.deleteRecursively()
        list.clear()
        // Title and id are the given string; "Two/2" later checks how a slash in a title is turned
        // into a file name.
        titles.forEach { list.add(VideoItem().apply { videoId = it; title = it; videoUrl = link }) }
    }

    /** Starts [cls] with the Intent the fragment's openDetailActivity builds for [list]'s item at [pos]. */
    private fun <T : Activity> open(cls: Class<T>, list: List<VideoItem>, pos: Int): T {
        val v = list[pos]
        // These are the extras a feed item sends; viewCount and downloadCount pass through as the
        // item holds them.
        return Robolectric.buildActivity(cls, Intent(freshApp(), cls).putExtra("position", pos).putExtra("VideoLink", v.videoUrl)
            .putExtra("VideoName", v.title).putExtra("view", v.viewCount).putExtra("download", v.downloadCount).putExtra("videoId", v.videoId)).setup().get()
    }

    private fun tap(act: Activity, pos: Int, button: Int) =
        act.findViewById<RecyclerView>(R.id.recylerview).findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(button).performClick()

    /** The page plays [v]; the spinner shows while buffering (2), hides when ready (3). */
    private fun checkPage(act: Activity, v: VideoItem, playerState: (Int) -> Unit) {
        // The player must be given the video link unchanged as its media item URI.
        assertEquals(Uri.parse(v.videoUrl), act.findViewById<PlayerView>(R.id.playerview).player!!.currentMediaItem!!.localConfiguration!!.uri)
        assertEquals(v.title, act.findViewById<TextView>(R.id.category_name).text.toString())
        val spinner = act.findViewById<View>(R.id.p_bar)
        // Asserting buffering then ready checks that the spinner is both shown and hidden again.
        playerState(2); assertEquals(View.VISIBLE, spinner.visibility)
        playerState(3); assertEquals(View.GONE, spinner.visibility)
    }

    /** Taps [button]: a dialog while downloading, gone after; the one file written is the one scanned. */
    private fun download(act: Activity, pos: Int, button: Int): File {
        // Clears earlier scans so getSavedPaths holds only this download's path.
        ShadowMediaScannerConnection.reset()
        tap(act, pos, button)
        // Checked right after the tap, before the wait lets the download finish and close the
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor("download") { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("Video Download Successfully", ShadowToast.getTextOfLatestToast())
        // single() fails on an empty folder or on more than one file.
        val file = dir.listFiles()!!.single()
        // The saved size must equal the served stub, so a truncated write fails.
        assertEquals(File("stubs/media/video.mp4").length(), file.length())
        assertEquals(setOf(file.path), ShadowMediaScannerConnection.getSavedPaths())
        return file
    }

    /** Robolectric's scanner never calls back: hand the file to the app's scan callback as Android would. */
    private fun scanned(companion: Any, method: String, type: String, act: Activity, file: File) {
        // Finds the callback by name among declared methods and makes it accessible. It then calls
        // it with the share type, activity, path and file Uri; first() throws if no method has
        // that name.
        companion.javaClass.declaredMethods.first { it.name == method }.apply { isAccessible = true }
            .invoke(companion, type, act, file.path, Uri.fromFile(file))
    }

    @Test
    fun latestFeedPlaysTheTappedVideoAndSharesItsDownload() {
        fill(AppConfig.videoList, "One", "Two/2")
        val act = open(DetailActivity::class.java, AppConfig.videoList, 1)
        checkPage(act, AppConfig.videoList[1]) { act.onPlayerStateChanged(true, it) }
        // The share button downloads first, and the share itself waits for the scan callback
        // below.
        val file = download(act, 1, R.id.btnShare)
        // The slash in "Two/2" comes out as an underscore in the saved name.
        assertTrue(file.name.startsWith("Two_2"))
        // The "shareToAll" type leads to a chooser wrapping a send intent that carries the file as
        // EXTRA_STREAM.
        scanned(DetailActivity.StoragePermissionHelper, "shareScannedFile", "shareToAll", act, file)
        val chooser = shadowOf(act).nextStartedActivity
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertEquals(Intent.ACTION_CHOOSER to Uri.fromFile(file), chooser.action to stream)
    }

    @Test
    fun popularFeedPlaysTheTappedVideoAndSendsItsDownloadToWhatsApp() {
        fill(AppConfig.randomVideoList, "Top", "Second")
        val act = open(DetailActivity1::class.java, AppConfig.randomVideoList, 1)
        checkPage(act, AppConfig.randomVideoList[1]) { act.onPlayerStateChanged(true, it) }
        val file = download(act, 1, R.id.btnWhatsapp)
        // This screen's callback lives on its default Companion, while DetailActivity's lives on
        // the named StoragePermissionHelper object.
        scanned(DetailActivity1.Companion, "onMediaScanned", "ShareWhatsapp", act, file)
        val share = shadowOf(act).nextStartedActivity
        assertEquals("com.whatsapp" to Uri.fromFile(file), share.`package` to share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /** A download broken off midway: the error path deletes the part file and closes the dialog. */
    @Test
    fun failedDownloadRemovesItsPartFileAndClosesTheDialog() {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // a chunked body cut off after 10 bytes, so the downloader fails after writing the file
        server.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.write(ByteArray(10)); it.responseBody.flush(); throw IOException("cut") }
        server.start()
        try {
            // The same broken download runs once for each screen, each with its own static list.
            for ((feed, list) in listOf(DetailActivity::class.java to AppConfig.videoList, DetailActivity1::class.java to AppConfig.randomVideoList)) {
                fill(list, "Cut", link = "http://127.0.0.1:${server.address.port}/cut.mp4")
                val act = open(feed, list, 0)
                // Clears earlier toasts so the wait below cannot match an old "Error".
                ShadowToast.reset()
                tap(act, 0, R.id.btnDownload)
                waitFor("error") { ShadowToast.getTextOfLatestToast() == "Error" }
                assertFalse(ShadowDialog.getLatestDialog().isShowing)
                // list() being non-null shows the folder exists, and being empty shows the part
                // file was removed.
                assertEquals(listOf<String>(), dir.list()!!.toList())
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }
}
