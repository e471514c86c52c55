/*
 * Wraps one private SharedPreferences file behind a singleton. getInstance must run first, because
 * it stores the file and a single editor in companion fields shared by every instance. Before
 * that, the get methods throw NullPointerException at !!, and the put methods do nothing because
 * their safe calls skip a null editor. loadPreferences then copies stored values into companion
 * fields, which getRateusCount, getIsRateusDone and getFirstRun read.
 */
package app.videostatus

import android.content.Context
import android.content.SharedPreferences

class AppPrefs {

    /**
     * Until this runs, the companion getters return their initial values: 0, false and 0.
     */
    fun loadPreferences() {

        getBoolean(registrationStatusKey, false)
        rateusCount = getInt(rateusCountKey, 0)
        isRateusDone = getBoolean(isRateusKey, false)
        getString(fcmTokenKey, "")
        firstRun = getInt(firstKey, 0)
    }

    fun getInt(key: String, defVal: Int): Int = prefs?.getInt(key, defVal)!!

    fun getString(key: String, defVal: String): String = prefs?.getString(key, defVal)!!

    fun getBoolean(key: String, defVal: Boolean): Boolean = prefs?.getBoolean(key, defVal)!!

    /**
     * Each put commits at once, synchronously on the calling thread, and reuses the one shared
     * editor.
     */
    fun putInt(key: String, value: Int) {
        editor?.putInt(key, value)
        editor?.commit()
    }

    /**
     * A null value throws NullPointerException at the !!.
     */
    fun putBoolean(key: String, value: Boolean?) {
        editor?.putBoolean(key, value!!)
        editor?.commit()
    }

    fun putString(key: String, value: String) {
        editor?.putString(key, value)
        editor?.commit()
    }

    companion object {
        private var prefs: SharedPreferences? = null
        private var editor: SharedPreferences.Editor? = null
        private var context: Context? = null

        private var rateusCount = 0
        private var firstRun = 0

        private var instance: AppPrefs? = null

        private val prefsName = "VIDEOSTATUS"

        private var registrationStatusKey = "RegistrationStatus"

        private var rateusCountKey = "RateusCount"

        private var isRateusDone: Boolean? = false
        private var isRateusKey = "isRateus"

        private var fcmTokenKey = "fcmToken"

        val currDateKey = "currDate"

        val tokenKey = "tokan"

        private val firstKey="first"


        /**
         * Only the first call's context is kept; later calls return the existing instance and
         * ignore their argument.
         */
        fun getInstance(context: Context): AppPrefs {
            if (instance == null) {
                setContext(context)
                // The context is set before the file is opened, and the file before its editor is
                // taken, because each step reads the result of the one before.
                setPrefs(getContext()?.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE))
                setEditor(getPrefs()?.edit())
                setInstance(AppPrefs())
            }
            return instance!!
        }

        fun getPrefs(): SharedPreferences? = prefs

        fun getRateusCount(): Int = rateusCount

        fun getPrefsName(): String = prefsName

        fun getRateusCountKey(): String = rateusCountKey

        private fun getContext(): Context? = context

        fun getIsRateusDone(): Boolean? = isRateusDone

        fun getFirstKey(): String {
            return firstKey
        }

        private fun setInstance(instance: AppPrefs?) {
            Companion.instance = instance
        }

        fun setEditor(editor: SharedPreferences.Editor?) {
            Companion.editor = editor
        }

        fun setPrefs(prefs: SharedPreferences?) {
            Companion.prefs = prefs
        }

        private fun setContext(contextp: Context?) {
            context = contextp
        }

        fun getFirstRun(): Int {
            return firstRun
        }

        fun getIsRateusKey(): String {
            return isRateusKey
        }
    }
}
