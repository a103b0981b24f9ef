/*
 * Checks the time settings page under Robolectric, reached from the launched schedule screen
 * through openNativePage's intent. openPage builds that page, waitForRows polls frames until the
 * time list has rows, and pickStartTime drives the row's time sheet through its two number
 * pickers. Each test edits rows, clicks the name text, waits for the page to finish, then reads
 * the database or the schedule grid. The third test recreates the page before anything is saved
 * and checks that the edit is still shown.
 */
package com.lantatec.yzune.wakeupschedule.mine

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.settings.all
import com.lantatec.yzune.wakeupschedule.settings.frame
import com.lantatec.yzune.wakeupschedule.settings.openNativePage
import com.lantatec.yzune.wakeupschedule.waitUntil
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The time settings page, opened by a page of the main screen (openNativePage → router → page). */
@RunWith(RobolectricTestRunner::class)
class EditTimeSettingTest {
    @get:Rule
    val backend = Backend()

    /**
     * Returns the intent as well as the controller, so a test can later hand a result back to the
     * schedule for that same intent.
     */
    private fun openPage(schedule: ScheduleActivity): Pair<android.content.Intent, ActivityController<EditTimeSettingActivity>> {
        val intent = openNativePage(schedule, "editTimeSetting")
        assertEquals(EditTimeSettingActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(EditTimeSettingActivity::class.java, intent).setup()
        // The list's rows can appear only after later frames, so assertions right after setup
        // would see an empty list.
        waitForRows(page.get())
        return intent to page
    }

    private fun waitForRows(page: Activity) = waitUntil { frame(); page.findViewById<RecyclerView>(R.id.rv_time).childCount > 0 }

    /** Sets [row]'s start to [hour]:[minute] in its time sheet; returns the hour the sheet opened on. */
    private fun pickStartTime(row: View, hour: Int, minute: Int): Int {
        row.findViewById<View>(R.id.tv_start_time).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The first picker found in the dialog's view tree is taken as the hour and the second as
        // the minute; the hour check in the first test depends on this order.
        val pickers = all(sheet.window!!.decorView).filterIsInstance<NumberPickerView>()
        // The value is read before it is overwritten, so with 08:00 stored the caller gets 8.
        val shownHour = pickers[0].value
        pickers[0].value = hour
        pickers[1].value = minute
        sheet.findViewById<View>(R.id.btn_confirm).performClick()
        // One frame lets the confirmed time reach the row views before the caller reads them.
        frame()
        return shownHour
    }

    /**
     * Only attached child views are listed, so an index is a position among the rows on screen,
     * not an adapter position.
     */
    private fun rows(page: Activity) = page.findViewById<RecyclerView>(R.id.rv_time).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun changedPeriodTimeIsSavedAndShownInTheGrid() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val (intent, controller) = openPage(schedule)
        val page = controller.get()
        val first = rows(page)[0]
        assertEquals("第1节", text(first, R.id.tv_delete))
        assertEquals("08:00", text(first, R.id.tv_start_time))

        // Period 1 starts at 09:05; with the same length for every period (45 minutes) it ends at 09:50.
        assertEquals(8, pickStartTime(first, 9, 5))
        assertEquals("09:05", text(rows(page)[0], R.id.tv_start_time))
        assertEquals("09:50", text(rows(page)[0], R.id.tv_end_time))

        // The test relies on this click to save and close the page; the database is read only
        // after isFinishing turns true.
        page.findViewById<View>(R.id.tv_time_setting_name_text).performClick()
        waitUntil { page.isFinishing }
        // The page was built on its own rather than started from the schedule, so its OK result is
        // given to the schedule by hand.
        shadowOf(schedule).receiveResult(intent, Activity.RESULT_OK, null)
        // The grid's texts are polled until period 1 shows "1\n09:05", which also shows the new
        // end time is not needed for that cell.
        waitUntil { AppStart.visibleTexts(schedule.findViewById(R.id.ll_grid)).contains("1\n09:05") }
        val stored = runBlocking { AppDatabase.getDatabase(page).timeDetailDao().getTimeList(1) }
        assertEquals(listOf("09:05", "09:50"), listOf(stored[0].startTime, stored[0].endTime))
    }

    @Test
    fun customTimeIsAddedAndRemoved() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val page = openPage(schedule).second.get()
        page.findViewById<View>(R.id.ll_add).performClick()
        frame()
        // The added custom row is first in the list, and its title is typed into the same view
        // that shows "第1节" on period rows.
        rows(page)[0].findViewById<EditText>(R.id.tv_delete).setText("午休")
        page.findViewById<View>(R.id.tv_time_setting_name_text).performClick()
        waitUntil { page.isFinishing }
        val dao = AppDatabase.getDatabase(page).customTimeDetailDao()
        val saved = runBlocking { dao.loadCustomDetails(1) }
        assertEquals(listOf("午休"), saved.map { it.title })
        // insertAfterNode 0 places the custom time before period 1, matching the row order checked
        // after reopening.
        assertEquals(listOf(0), saved.map { it.insertAfterNode })

        // Opened again, the custom time is in the list before period 1; edit mode shows its remove button.
        val again = openPage(schedule).second.get()
        assertEquals("午休", text(rows(again)[0], R.id.tv_delete))
        assertEquals("第1节", text(rows(again)[1], R.id.tv_delete))
        again.findViewById<View>(R.id.ll_custom_times).performClick()
        frame()
        // In edit mode iv_add on the custom row removes it, so period 1 moves up to position 0.
        rows(again)[0].findViewById<View>(R.id.iv_add).performClick()
        frame()
        assertEquals("第1节", text(rows(again)[0], R.id.tv_delete))
        again.findViewById<View>(R.id.tv_time_setting_name_text).performClick()
        waitUntil { again.isFinishing }
        // The removal is only written when the page is closed through the name text, so the check
        // follows the wait for isFinishing.
        assertTrue(runBlocking { dao.loadCustomDetails(1) }.isEmpty())
    }

    @Test
    fun anEditedTimeIsKeptWhenThePageIsRecreated() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val (_, controller) = openPage(schedule)
        pickStartTime(rows(controller.get())[0], 9, 5)

        // Turned before it is saved, the page still shows the edit, not the stored 08:00.
        controller.recreate()
        // recreate builds a new activity instance, so its rows have to be waited for again before
        // reading them.
        waitForRows(controller.get())
        assertEquals("09:05", text(rows(controller.get())[0], R.id.tv_start_time))
    }
}
