/*
 * Serves a pager its pages from a replaceable list of MainTab entries, asking each tab for its
 * fragment when the pager needs that page.
 */
package app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zenvatia.mahadevstatus.utilsfile.MainTab

class ScreensPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {
    val screens: MutableList<MainTab> = ArrayList<MainTab>()

    override fun getCount(): Int {
        return screens.size
    }

    override fun getItem(position: Int): Fragment {
        return screens[position].getFragment()
    }

    /**
     * Swaps in the whole list, then tells the pager its page count and pages changed.
     */
    fun replaceScreens(screens: List<MainTab>) {
        this.screens.clear()
        this.screens.addAll(screens)
        notifyDataSetChanged()
    }
}
