package com.zenvatia.mahadevstatus

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import app.videostatus.AppConfig
import com.zenvatia.mahadevstatus.activity.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): `mvn test -Dtest=AppStart`. Starts the API stand-in, launches the launcher activity as
 * Android would (the Application first), answers the permission request as a person tapping Allow, lets the splash run
 * to its timer, then prints the texts of the screen it lands on and saves a picture of it as target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // On the port of the base URL that native-lib was built with (the api.port setting).
        val server = ApiServer.start(Integer.getInteger("api.port", 8089))
        println("API stand-in on port " + server.port)
        // Robolectric installs no manifest providers: start the process-lifecycle one as Android does at app start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        val looper = shadowOf(Looper.getMainLooper())
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the splash's posted work so a permission request, if any, has been made.
        looper.idle()
        val asked = shadowOf(splash).lastRequestedPermission
        // Null when the splash asked for nothing; it then goes on by itself.
        if (asked != null) {
            // Granted in the shadow first, so later permission checks agree with the result passed
            // in.
            shadowOf(splash.application).grantPermissions(*asked.requestedPermissions)
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        // Covers the splash timer; SplashTest waits the same three seconds.
        looper.idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity ?: error("the splash opened no screen")
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // Waits for the promoted-apps fetch so the printed texts and the picture include them.
        waitFor("the promoted apps") { AppConfig.adsAppList.isNotEmpty() }
        println("Landed on " + screen.javaClass.simpleName + " (API " + AppConfig.baseUrl + ")")
        printTexts(screen.window.decorView)
        // A dialog draws in its own window, outside the screen's decorView, so its texts are
        // printed separately.
        ShadowDialog.getLatestDialog()?.let { println("Dialog:"); printTexts(it.window!!.decorView) }
        val root = screen.window.decorView
        // The size comes from the layout pass in setup(). Real pixels need the NATIVE graphics
        // mode set on the class.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File("target/home.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved " + file.absolutePath)
    }

    private fun printTexts(view: View) {
        // Skips hidden views together with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
