/*
 * Links each bottom-navigation tab to its menu item id, icon, title string and the fragment it
 * shows. Each constant builds its fragment once, when the enum is initialised, so getFragment
 * returns the same instance every time for that tab. The icon is only a constructor parameter and
 * is not stored, so no getter exposes it.
 */
package com.zenvatia.mahadevstatus.utilsfile

import android.annotation.SuppressLint
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.zenvatia.mahadevstatus.R
import download.DownloadFragment
import download.LatestVideosFragment
import download.PopularFragment

enum class MainTab @SuppressLint("NonConstantResourceId") constructor(
    @param:IdRes private val tabId: Int,
    @DrawableRes iconRes: Int,
    @param:StringRes private val titleRes: Int,
    private val fragment: Fragment
) {
    LOGS(R.id.bottom_navigation_item_logs, R.drawable.ic_home_black_24dp, R.string.latest, LatestVideosFragment()),
    PROGRESS(R.id.bottom_navigation_item_progress, R.drawable.fire, R.string.popupar, PopularFragment()),
    PROFILE(
        R.id.bottom_navigation_item_profile,
        R.drawable.ic_file_download_black_24dp,
        R.string.my_download,
        DownloadFragment()
    );

    fun getFragment(): Fragment {
        return fragment
    }

    fun getTabId(): Int {
        return tabId
    }

    @StringRes
    fun getTitleRes(): Int {
        return titleRes
    }

}
