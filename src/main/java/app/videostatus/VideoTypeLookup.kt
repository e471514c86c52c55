package app.videostatus

import com.zenvatia.mahadevstatus.utilsfile.MainTab

/** Finds the tab whose code matches the given one, or null if none does. */
object VideoTypeLookup {
    @JvmStatic
    fun findByCode(code: Int): MainTab? {
        // Linear scan; the first tab with a matching code wins if codes repeat.
        for (type in MainTab.values()) if (type.getTabId() == code) return type
        return null
    }
}
