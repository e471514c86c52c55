/*
 * Installs MultiDex support, then creates an AppOpenManager, whose init registers it for activity
 * and process lifecycle callbacks.
 */
package com.zenvatia.mahadevstatus.utilsfile

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex

class MyApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        MultiDex.install(this)
        AppOpenManager(this)
        super.onCreate()
    }

    companion object
}
