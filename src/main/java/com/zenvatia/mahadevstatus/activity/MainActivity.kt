/*
 * Splash screen that picks the day's secure token and then opens HomeActivity. onCreate puts the
 * native string into AppConfig as the base URL. It then compares today's date text with the one
 * saved in AppPrefs. On a match it reuses the cached token; otherwise it reads the "users" node
 * from Firebase once, trims it into the token and saves both token and date. Either way it then
 * checks four permissions: when all are granted HomeActivity opens after three seconds, and
 * otherwise a request with code 111 is sent and its result opens HomeActivity instead.
 */
package com.zenvatia.mahadevstatus.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.videostatus.AppConfig
import app.videostatus.AppPrefs
import com.zenvatia.mahadevstatus.R
import java.text.SimpleDateFormat
import java.util.Date
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {
    private var context: Context? = null
    private var database: com.google.firebase.database.FirebaseDatabase? = null
    private var usersRef: com.google.firebase.database.DatabaseReference? = null
    var prefs: AppPrefs? = null
    private lateinit var permissions: Array<String>
    var currentDate: String? = null

    companion object {
        init {
            // The library is loaded when the class is first used, before onCreate calls
            // stringFromJNI; without it that external call fails with UnsatisfiedLinkError.
            System.loadLibrary("native-lib")
        }
    }

    @SuppressLint("SimpleDateFormat")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        context = this
        setContentView(R.layout.activity_main)
        // SearchActivity later prefixes this base URL to its search path.
        AppConfig.setBaseUrl(stringFromJNI())
        MobileAds.initialize(this) { initializationStatus -> }
        prefs = AppPrefs.getInstance(context!!)
        prefs?.loadPreferences()
        database = com.google.firebase.database.FirebaseDatabase.getInstance()
        usersRef = database?.getReference("users")
        permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.SET_WALLPAPER
        )
        // Day precision means every launch on the same calendar day produces the same text and
        // skips the database read.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        currentDate = dateFormat.format(Date())

        val currDate = prefs?.getString(AppPrefs.currDateKey, "01/01/2000")
        // When no date is stored the default never matches today, so a first launch always takes
        // the database branch.
        if (currDate?.equals(currentDate)!!) {
            AppConfig.setSecureToken(prefs?.getString(AppPrefs.tokenKey, "tokan")!!)
            if (hasPermissions()) {
                // finish() drops the splash, so back from HomeActivity does not return here.
                Handler().postDelayed({
                    val intent = Intent(context, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }, 3000)
            } else {
                // Code 111 is the value onRequestPermissionsResult checks; that callback, not this
                // branch, opens HomeActivity.
                ActivityCompat.requestPermissions(this, permissions, 111)
            }
        } else {
            // A single-value listener gets one snapshot and then detaches, so the token is fetched
            // at most once per launch.
            usersRef?.addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener
            {
                // The value's text loses its first seven characters and its last one; for a
                // 20-character text that keeps indices 7 through 18.
                override fun onDataChange(dataSnapshot: com.google.firebase.database.DataSnapshot)
                {
                    // keep only the value part of the snapshot text
                    AppConfig.setSecureToken(dataSnapshot.value.toString().subSequence(7, dataSnapshot.value.toString().length - 1).toString())
                    prefs?.putString(AppPrefs.tokenKey, dataSnapshot.value.toString().subSequence(7, dataSnapshot.value.toString().length - 1).toString())
                    // Saving today's date lets the next launch on the same day take the cached
                    // branch.
                    prefs?.putString(AppPrefs.currDateKey, currentDate!!)
                    if (hasPermissions()) {
                        Handler().postDelayed({
                            val intent = Intent(context, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }, 3000)
                    } else {
                        ActivityCompat.requestPermissions(this@MainActivity, permissions, 111)
                    }
                }

                // A failed read keeps the last cached token and goes on through the permission
                // request, whose result opens HomeActivity.
                override fun onCancelled(error: com.google.firebase.database.DatabaseError) {
                    AppConfig.setSecureToken(prefs?.getString(AppPrefs.tokenKey, "tokan")!!)
                    ActivityCompat.requestPermissions(this@MainActivity, permissions, 111)
                }
            })
        }
    }

    /**
     * Empty override: the back key does nothing while the splash waits.
     */
    override fun onBackPressed() {
    }

    private external fun stringFromJNI(): String

    /**
     * The loop stops at the first permission not granted, so count is 0 or 1, and true means all
     * four are granted.
     */
    private fun hasPermissions(): Boolean {
        var count = 0
        for (permission in permissions) {
            val result = ContextCompat.checkSelfPermission(this, permission)
            if (result != PackageManager.PERMISSION_GRANTED) {
                count++
                break
            }
        }
        return count == 0
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // HomeActivity opens after the delay whether the user granted or denied; grantResults is
        // not read.
        if (requestCode == 111) {
            Handler().postDelayed({
                val intent = Intent(context, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }, 3000)
        }
    }
}
