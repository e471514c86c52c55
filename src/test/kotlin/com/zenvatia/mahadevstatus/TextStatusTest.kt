/*
 * Exercises the text-status list screen and its detail pager under Robolectric. The two screens
 * communicate only through the static AppConfig.textStatusList. The list screen fills it from the
 * test server's answer, while the detail screen reads whatever entries are there. The first test
 * resets that list and the tap counter, waits for the load, and checks where the ad slot lands and
 * that a tap passes its position as "pos". It then opens the screen again so a duplicated load
 * would show. The second test seeds three entries itself and checks copy, every share target and
 * the hiding of the button bar.
 */
package com.zenvatia.mahadevstatus

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.videostatus.AppConfig
import app.videostatus.NamedCount
import com.zenvatia.mahadevstatus.activity.TextActivity
import com.zenvatia.mahadevstatus.activity.TextDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TextStatusTest {
    @Test
    fun listShowsTextsOnceWithAnAdSlotAfterSixAndOpensDetails() {
        freshApp()
        // The list is static and outlives earlier tests in the same JVM, so without clearing it
        // the item-type check would see leftovers.
        AppConfig.textStatusList.clear()
        // Puts the tap counter at a known start so the tap below opens the detail directly.
        AppConfig.setTapCount(1)
        val act = Robolectric.buildActivity(TextActivity::class.java).setup().get()
        // Comparing with false keeps waiting while progressDialog is still null, since null ==
        // false is false.
        waitFor("texts") { act.progressDialog?.isShowing == false && AppConfig.textStatusList.isNotEmpty() }
        // 8 texts in the data: six, the ad slot, two more
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 2, 1, 1), AppConfig.textStatusList.map { it.itemType })
        assertEquals("Har Har Mahadev! May Lord Shiva bless you with strength and peace.", AppConfig.textStatusList[0].name)
        val list = act.findViewById<RecyclerView>(R.id.listLatest)
        // Position 6 holds the itemType 2 ad entry, yet the adapter reports view type 1, so
        // adapter view-type codes are not the stored itemType values.
        assertEquals(1, list.adapter!!.getItemViewType(6))
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.textview).performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(TextDetailsActivity::class.java.name, next.component!!.className)
        // The position counts the ad entry too, so it indexes AppConfig.textStatusList directly.
        assertEquals(1, next.getIntExtra("pos", -1))
        // a second visit shows each text once again
        val again = Robolectric.buildActivity(TextActivity::class.java).setup().get()
        // The list is already non-empty here, so only the dialog is waited on.
        waitFor("texts again") { again.progressDialog?.isShowing == false }
        // 9 rows are 8 texts plus one ad slot; appending on the second visit would give 18.
        assertEquals(9, again.findViewById<RecyclerView>(R.id.listLatest).adapter!!.itemCount)
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 2, 1, 1), AppConfig.textStatusList.map { it.itemType })
    }

    @Test
    fun detailsCopyAndShareTheTextAndHideButtonsOnAdPages() {
        val app = freshApp()
        AppConfig.textStatusList.clear()
        // Entries 0 and 1 are texts and entry 2 is an ad page, so the pager has one page on which
        // the buttons must hide.
        for (i in 0..2) AppConfig.textStatusList.add(NamedCount().apply { name = "text $i"; itemType = if (i == 2) 2 else 1 })
        // Opening at pos 1 makes copy and every share act on "text 1".
        val act = Robolectric.buildActivity(TextDetailsActivity::class.java, Intent().putExtra("pos", 1)).setup().get()
        act.findViewById<View>(R.id.btnCopy).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("text 1", clip.getItemAt(0).text)
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast())
        // A null package marks the generic share button, whose send intent arrives wrapped in a
        // chooser.
        val shares = mapOf(R.id.btnWhatsapp to "com.whatsapp", R.id.btnInsta to "com.instagram.android",
            R.id.btnFb to "com.facebook.katana", R.id.btnMore to null)
        for ((button, pkg) in shares) {
            act.findViewById<View>(button).performClick()
            var sent = shadowOf(act).nextStartedActivity
            if (pkg == null) {
                assertEquals(Intent.ACTION_CHOOSER, sent.action)
                // Unwraps the chooser so its inner send intent is checked like the others.
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT)!!
            }
            assertEquals(Intent.ACTION_SEND, sent.action)
            assertEquals(pkg, sent.`package`)
            assertEquals("text 1", sent.getStringExtra(Intent.EXTRA_TEXT))
        }
        // From here Robolectric makes startActivity throw when no activity resolves the intent,
        // and the screen answers that with the toast below.
        shadowOf(app).checkActivities(true) // WhatsApp not installed: a toast instead
        act.findViewById<View>(R.id.btnWhatsapp).performClick()
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast())
        val pager = act.findViewById<ViewPager>(R.id.pager)
        val buttons = act.findViewById<View>(R.id.layoutButton)
        // Page 2 is the ad page; going back to page 0 checks that the bar is shown again, not only
        // hidden.
        pager.currentItem = 2
        assertEquals(View.GONE, buttons.visibility)
        pager.currentItem = 0
        assertEquals(View.VISIBLE, buttons.visibility)
    }
}
