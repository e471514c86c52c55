package com.zenvatia.mahadevstatus

import android.Manifest
import android.app.Application
import android.os.Looper
import apiserver.ApiServer
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import app.videostatus.AppConfig
import app.videostatus.AppPrefs
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The API stand-in on a free port, started once per test JVM; freshApp() points the app at it. */
object Api {
    /**
     * Port 0 lets the OS pick a free port. It is lazy, so the first freshApp starts it and every
     * test shares it.
     */
    val server: ApiServer by lazy { ApiServer.start(0) }
    /**
     * The token the API server accepts; any other gets a 403.
     */
    val token = "k7Qm2xVb9TzR4fLw"
}

/**
 * A fresh app as Android would have it after the splash: the API stand-in up, permissions granted, the app's prefs reset,
 * and the base URL and token set as MainActivity sets them.
 */
fun freshApp(): Application {
    // Reading the property starts the server if it is not already up.
    Api.server
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.SET_WALLPAPER
    )
    // AppPrefs keeps the first context it saw; point it at this test's app.
    val prefs = app.getSharedPreferences(AppPrefs.getPrefsName(), 0)
    AppPrefs.setPrefs(prefs)
    // The editor comes from the same prefs, so writes land in this test's app.
    AppPrefs.setEditor(prefs.edit())
    AppConfig.setBaseUrl("http://localhost:${Api.server.port}/")
    AppConfig.setSecureToken(Api.token)
    return app
}

/** Runs the main looper until [done] holds, letting worker threads (Volley, downloads) deliver. */
fun waitFor(what: String, done: () -> Boolean) {
    // After 15 seconds the wait fails with the name of what it waited for.
    val end = System.currentTimeMillis() + 15000
    while (true) {
        // Idles before each check so callbacks that worker threads posted get to run.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        // A short sleep lets worker threads make progress between checks.
        Thread.sleep(20)
    }
}

/** Points the app at a server of the test's own that answers every request with [answer] while [block] runs. */
fun withAnswer(answer: () -> String, block: () -> Unit) {
    // Loopback only, port 0 for a free port, and a backlog of 0 for the system default.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { ex ->
        val bytes = answer().toByteArray()
        // The exact length is sent, so the client reads the whole body and stops.
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
    server.start()
    try {
        AppConfig.setBaseUrl("http://localhost:${server.address.port}/")
        block()
    } finally {
        server.stop(0)
        // Points the app back at the shared API server even if the block throws.
        AppConfig.setBaseUrl("http://localhost:${Api.server.port}/")
    }
}
