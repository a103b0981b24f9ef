/*
 * Opens the schedule settings page the way the main screen's study page does, through
 * openNativePage. Its skin list is checked against two skins on the Backend rule's server, an
 * available one with a full spec and one marked unavailable. The list shows a default row and then
 * the server's skins in order, three rows in all. Picking the available skin marks it and sets
 * RESULT_OK; once the main screen gets that result, its grid, day header and period cells take the
 * skin's colours and item height. Picking the locked skin only shows a toast and changes nothing.
 */
package com.lantatec.yzune.wakeupschedule.schedule_settings

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.settings.frame
import com.lantatec.yzune.wakeupschedule.settings.openNativePage
import com.lantatec.yzune.wakeupschedule.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The skin chooser of the schedule settings page, opened by a page of the main screen. */
@RunWith(RobolectricTestRunner::class)
class SkinSettingTest {
    @get:Rule
    val backend = Backend()

    @Before
    fun skins() {
        // isAvailable 1 makes a skin selectable, while 0 shows it with a lock icon, as the two
        // tests check. The spec colours are ARGB strings. itemHeight counts in dp, since the grid
        // test expects 72 times the display density in pixels.
        backend.server.addSkin(mapOf("id" to 7, "name" to "夜空", "isAvailable" to 1, "imageUrl" to "",
            "spec" to """{"background":"#FF101820","textColor":"#FFEEEEEE","courseTextColor":"#FFFFEB3B","strokeColor":"#FF000000","itemHeight":72,"radius":8,"itemAlpha":80}"""))
        backend.server.addSkin(mapOf("id" to 8, "name" to "会员", "isAvailable" to 0, "imageUrl" to "",
            "spec" to """{"background":"#FFFF0000","textColor":"#FF000000","courseTextColor":"#FF000000","strokeColor":"#FF000000"}"""))
    }

    private fun openSkins(schedule: ScheduleActivity): Pair<android.content.Intent, RecyclerView> {
        val intent = openNativePage(schedule, "scheduleSetting")
        assertEquals(ScheduleSettingActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(ScheduleSettingActivity::class.java, intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recyclerview)
        // Each poll lets a frame pass so the RecyclerView lays out rows; three children are the
        // default row plus the two server skins.
        waitUntil { frame(); list.childCount == 3 }
        return intent to list
    }

    private fun name(list: RecyclerView, row: Int) = list.getChildAt(row).findViewById<TextView>(R.id.nameText).text.toString()

    private fun grid(schedule: ScheduleActivity) = schedule.findViewById<LinearLayout>(R.id.ll_grid)

    @Test
    fun pickedSkinIsAppliedToTheGrid() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val (intent, list) = openSkins(schedule)
        assertEquals(listOf("默认设置", "夜空", "会员"), (0..2).map { name(list, it) })
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.checkIcon).visibility)

        // After one frame, the check icon must move from row 0 to row 1 and the page's result must
        // be RESULT_OK.
        list.getChildAt(1).performClick()
        frame()
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.checkIcon).visibility)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.checkIcon).visibility)
        val page = list.context as Activity
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)

        // The settings page's result is passed back to the main screen by hand with the intent it
        // was started with; the wait polls until the grid's background has the skin's colour.
        shadowOf(schedule).receiveResult(intent, Activity.RESULT_OK, null)
        waitUntil { (grid(schedule).background as? ColorDrawable)?.color == 0xFF101820.toInt() }
        // the week-day header sits on the skin's background, under the skin's text colour
        assertEquals(0xFF101820.toInt(), (schedule.findViewById<View>(R.id.ll_days).background as ColorDrawable).color)
        val firstNode = (grid(schedule).getChildAt(0) as LinearLayout).getChildAt(0) as TextView
        // The first period cell's height is itemHeight 72 in dp turned into pixels: 72 px at
        // density 1.0, 144 px at density 2.0.
        assertEquals((72 * schedule.resources.displayMetrics.density).toInt(), firstNode.layoutParams.height)
        assertEquals(0xFFEEEEEE.toInt(), firstNode.currentTextColor)
    }

    @Test
    fun lockedSkinIsNotGiven() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val (_, list) = openSkins(schedule)
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById<View>(R.id.lockIcon).visibility)
        // The locked row must answer a click with a toast while leaving the default row checked
        // and the result at RESULT_CANCELED. getSkin for 1 must stay null.
        list.getChildAt(2).performClick()
        frame()
        assertEquals("该皮肤尚未解锁", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.checkIcon).visibility)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list.context as Activity).resultCode)
        assertNull(com.lantatec.yzune.wakeupschedule.utils.ScheduleSpUtils.getSkin(schedule, 1))
    }
}
