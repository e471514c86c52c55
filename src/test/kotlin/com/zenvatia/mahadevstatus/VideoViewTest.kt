/*
 * Tests the screen that plays a saved download. It copies the stub video into the app's download
 * folder and starts the screen with "url" and "name" extras as the downloads tab does. It then
 * checks the title, the player source and autoplay, the share intent, and that deleting needs
 * confirmation.
 */
package com.zenvatia.mahadevstatus

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.videostatus.AppConfig
import com.google.android.exoplayer2.ui.PlayerView
import com.zenvatia.mahadevstatus.activity.VideoViewActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VideoViewTest {
    @Test
    fun downloadedVideoPlaysSharesAndIsDeletedAfterConfirming() {
        val app = freshApp()
        val file = File(Environment.getExternalStorageDirectory(), "Download/${AppConfig.appName}/Om Namah Shivaya1.mp4")
        file.parentFile!!.mkdirs()
        // Overwriting lets reruns pass when the file is already there.
        File("stubs/media/video.mp4").copyTo(file, true)
        // as DownloadFragment.openVideo starts it
        val act = Robolectric.buildActivity(VideoViewActivity::class.java,
            Intent(app, VideoViewActivity::class.java).putExtra("url", file.path).putExtra("name", file.name)).setup().get()
        assertEquals(file.name, act.findViewById<TextView>(R.id.txtName).text.toString())
        val player = act.findViewById<PlayerView>(R.id.VideoView).player!!
        // The bare path is handed to the player as its URI, and playback starts on its own.
        assertEquals(Uri.parse(file.path) to true, player.currentMediaItem!!.localConfiguration!!.uri to player.playWhenReady)

        act.findViewById<View>(R.id.fab1).performClick()
        val share = shadowOf(act).nextStartedActivity
        assertEquals(Triple("com.whatsapp", Uri.parse(file.path), "video/mp4"),
            Triple(share.`package`, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM), share.type))

        // Taps delete, presses the given dialog button, then runs posted work so the result is
        // visible.
        val delete = { button: Int ->
            act.findViewById<View>(R.id.btnDelete).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Cancelling must keep both the file and the screen.
        delete(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(file.exists() && !act.isFinishing)
        // Confirming deletes the file and finishes the screen.
        delete(DialogInterface.BUTTON_POSITIVE)
        assertFalse(file.exists())
        assertTrue(act.isFinishing)
    }
}
