package com.lantatec.yzune.wakeupschedule.settings

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.v1.Holidays
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.waitUntil
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/** Native pages that a web page of the main screen opens (openNativePage → router → page). */
@RunWith(RobolectricTestRunner::class)
class HolidayAdjustTest {
    @get:Rule
    val backend = Backend()

    /**
     * Holiday bounds are epoch seconds at the start of a day in this zone, so expected values are
     * computed in the same zone.
     */
    private val zone = ZoneId.of("Asia/Shanghai")
    private fun epoch(date: LocalDate) = date.atStartOfDay(zone).toEpochSecond().toInt()

    @Test
    fun holidayArrangementIsShownEditedAndSubmitted() {
        val mayDay = LocalDate.of(2026, 5, 1)
        // Each holiday ends 86399 seconds (24 × 3600 − 1) after the start of its last day. That
        // makes a five-day range run from the first day's midnight to the fifth day's last second.
        backend.server.setHolidays(2026, 1, 60, listOf(
            mapOf("desc" to "劳动节", "enable" to 1, "start" to epoch(mayDay), "end" to epoch(mayDay.plusDays(4)) + 86399),
            mapOf("desc" to "国庆节", "enable" to 0, "start" to epoch(LocalDate.of(2026, 10, 1)), "end" to epoch(LocalDate.of(2026, 10, 7)) + 86399),
        ))
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val intent = openNativePage(schedule, "wakeup://native/holidayAdjust")
        assertEquals(HolidayAdjustActivity::class.java.name, intent.component!!.className)

        val page = Robolectric.buildActivity(HolidayAdjustActivity::class.java, intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { frame(); list.childCount == 2 }
        val texts = AppStart.visibleTexts(page.window.decorView)
        assertTrue(texts.containsAll(listOf("2026年法定节假日", "劳动节", "5月1号-5月5号", "国庆节", "10月1号-10月7号")))
        assertEquals("60%", page.findViewById<TextView>(R.id.tv_gray_value).text.toString())

        // May Day moved to 2 .. 3 May in the date range sheet
        list.getChildAt(0).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val pickers = all(sheet.window!!.decorView).filterIsInstance<NumberPickerView>()
        // Pickers 1 and 3 set the new start and end; after confirm, the row's range text must read
        // as asserted below.
        pickers[1].value = 1
        pickers[3].value = 2
        sheet.findViewById<View>(R.id.btnConfirm).performClick()
        frame()
        assertEquals("5月2号-5月3号", (all(list.getChildAt(0)).first { it.id == R.id.tv_range } as TextView).text.toString())

        page.findViewById<View>(R.id.tv_submit).performClick()
        waitUntil { page.isFinishing }
        // The stored result is read back with a new Holidays request to the server, not from the
        // page.
        val stored = Backend.call<Holidays>(Holidays.HolidaysRequest.create()).response
        assertEquals(epoch(LocalDate.of(2026, 5, 2)), stored.holidays[0].start)
        // The new end is stored as the last second of the end day: midnight of the next day minus
        // one, the same rule as the 86399 offset above.
        assertEquals(epoch(LocalDate.of(2026, 5, 4)) - 1, stored.holidays[0].end)
        // The enable flags come back as 1 and 0, in the server's order.
        assertEquals(listOf(1, 0), stored.holidays.map { it.enable })
    }
}
