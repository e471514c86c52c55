/*
 * Shows three pages in a ViewPager linked to a BottomNavigationView, keeping the pager, the
 * selected item, the action-bar title and the custom title TextView in step. A navigation tap goes
 * through onNavigationItemSelected to showTab, which moves the pager. A swipe goes through the
 * page-change listener, which updates the item through selectNavigationItem with the item listener
 * detached, so neither path re-enters the other. Titles are picked by page position, so the page
 * order set in onCreate decides them.
 */
package com.zenvatia.mahadevstatus.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.adapters.ScreensPagerAdapter
import app.videostatus.AppPrefs
import app.videostatus.VideoTypeLookup
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenvatia.mahadevstatus.R
import com.zenvatia.mahadevstatus.utilsfile.MainTab

class VideoActivity :AppCompatActivity(),View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {
    private var menuButton: RelativeLayout? =null
    var titleText: TextView? =null
    private lateinit var viewPager: ViewPager
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var mainPagerAdapter: ScreensPagerAdapter
    private var prefs: AppPrefs? = null
    private lateinit var context: Context

    private fun showTab(tab: MainTab) {
        // indexOf returns -1 when the tab is not among the adapter's screens, and the when below
        // then falls to the else branch and shows "My Downloads". With the order set in onCreate,
        // LOGS gives 0 and "Latest Status", PROGRESS gives 1 and "Popular Status", and PROFILE
        // gives 2 and "My Downloads".
        val position: Int = mainPagerAdapter.screens.indexOf(tab)
        if (position != viewPager.currentItem) {
            viewPager.currentItem = position
        }
        when (position) {
            0 ->titleText?.text = "Latest Status"
            1 ->titleText?.text = "Popular Status"
            else->titleText?.text = "My Downloads"
        }
    }

    // Selects the item without re-triggering the selection listener
    private fun selectNavigationItem(itemId: Int) {
        // The listener is detached first because setting selectedItemId otherwise calls back into
        // onNavigationItemSelected(), which would call showTab again.
        bottomNavigationView.setOnNavigationItemSelectedListener(null)
        bottomNavigationView.selectedItemId = itemId
        bottomNavigationView.setOnNavigationItemSelectedListener(this@VideoActivity)
    }

    override fun onClick(v: View?) {
        // Only btnMenu is registered with this listener in onCreate, and pressing it behaves like
        // the system back button.
        if (v?.getId() == R.id.btnMenu) {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        context = this@VideoActivity
        prefs = AppPrefs.getInstance(this)
        prefs?.loadPreferences()
        viewPager = findViewById(R.id.view_pager)
        bottomNavigationView = findViewById(R.id.bottom_navigation_view)
        val keyManager: FragmentManager = supportFragmentManager
        mainPagerAdapter = ScreensPagerAdapter(keyManager)
        menuButton = findViewById(R.id.btnMenu)
        titleText = findViewById(R.id.title)
        titleText?.text = "Latest Status"

        // The first entry of screensTypes is the page opened at start, so the initial title and
        // navigation item follow from it.
        val activeScreen: MainTab = MainTab.LOGS
        val screensTypes: Array<MainTab> = arrayOf(
            activeScreen,
            MainTab.PROGRESS,
            MainTab.PROFILE
        )
        val enabledScreens: List<MainTab> = listOf(*screensTypes)
        mainPagerAdapter.replaceScreens(enabledScreens)
        showTab(activeScreen)
        // This runs before the listener is attached below, so the initial selection cannot trigger
        // onNavigationItemSelected().
        selectNavigationItem(activeScreen.getTabId())
        supportActionBar?.setTitle(activeScreen.getTitleRes())
        bottomNavigationView.setOnNavigationItemSelectedListener(this@VideoActivity)
        viewPager.setAdapter(mainPagerAdapter)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A swipe lands here, and the navigation item is updated with its listener
                // detached, so onNavigationItemSelected does not run and showTab is not called a
                // second time.
                val tab: MainTab = mainPagerAdapter.screens[position]
                selectNavigationItem(tab.getTabId())
                this@VideoActivity.supportActionBar?.setTitle(tab.getTitleRes())
                when (position) {
                    0 -> {
                        titleText?.text = "Latest Status"
                    }
                    1 -> {
                        titleText?.text = "Popular Status"
                    }
                    else -> {
                        titleText?.text = "My Downloads"
                    }
                }
            }
        })
        menuButton?.setOnClickListener(this)

    }

    /**
     * Opens SearchActivity with no extras; the View argument is not read.
     */
    fun openSearch(v: View) {
        val intent = Intent(this, SearchActivity::class.java)
        startActivity(intent)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Returning false when the item id maps to no tab leaves the item unselected. For example,
        // tapping the PROGRESS item makes showTab move the pager to page 1 and set "Popular
        // Status", and onPageSelected then syncs the item without re-entering here.
        val tab: MainTab = VideoTypeLookup.findByCode(menuItem.itemId) ?: return false
        showTab(tab)
        supportActionBar?.setTitle(tab.getTitleRes())
        return true
    }
}
