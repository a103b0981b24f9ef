/*
 * Drives the calendar tab end to end under Robolectric, against the fake server of the `Backend`
 * rule. The first test adds a weekly event through `AddCalendarActivity` and finds it on the day
 * pages. It then fires the event's reminder alarm and cancels the notification. Last, it edits the
 * event, finishes today's occurrence and deletes the series, checking the database, the server and
 * the scheduled alarms at each step. The helpers `page`, `row` and `storedEvents` read the
 * `schedule` and `pager` fields, so each test must assign both before calling them. The default
 * time zone is moved to a morning offset before the database reset and launch, and it is put back
 * only after the tearDown reset.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.aaa.calendar.CalendarTestSupport.layout
import com.lantatec.yzune.wakeupschedule.aaa.calendar.CalendarTestSupport.texts
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.ui.AddCalendarActivity
import com.lantatec.yzune.wakeupschedule.aaa.calendar.ui.CalendarFragment
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.utils.CourseReminderManager
import com.lantatec.yzune.wakeupschedule.waitUntil
import dateutils.CalendarDateUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import org.robolectric.shadows.ShadowDialog
import pager.CalendarPagerAdapter

@RunWith(RobolectricTestRunner::class)
class CalendarTabTest {
    /**
     * Supplies `backend.server`, which the tests read to see whether an event's `calendarId` was
     * uploaded or removed.
     */
    @get:Rule
    val backend = Backend()

    @Before
    fun setUp() {
        CalendarTestSupport.useMorningZone()
        TestDatabase.reset()
    }

    @After
    fun tearDown() {
        TestDatabase.reset()
        CalendarTestSupport.restoreZone()
    }

    /**
     * Assigned at the start of each test; a helper used before that throws an
     * uninitialized-property exception.
     */
    private lateinit var schedule: ScheduleActivity
    private lateinit var pager: ViewPager

    /** The rows of the day page [offset] days from today, once it has loaded. */
    private fun page(offset: Int): View {
        // Pager item 15 is taken as today, so `offset` -1 is yesterday and 7 is the same weekday
        // next week. Turning smooth scrolling off makes the switch immediate.
        pager.setCurrentItem(15 + offset, false)
        var view: View? = null
        // The pager creates its pages only on layout, so each pass lays the screen out again. The
        // wait ends once the current day fragment is resumed and shows at least one text; an empty
        // page never satisfies it.
        waitUntil {
            layout(schedule)
            val day = (pager.adapter as CalendarPagerAdapter).currentFragment
            view = day?.view?.takeIf { day.isResumed && (texts(it).isNotEmpty()) }
            view != null
        }
        return view!!
    }

    /**
     * This uses the same DAO query as the day page, for today only, so it returns today's
     * occurrences rather than every stored row.
     */
    private fun storedEvents(): List<ManualCalendarBean> = runBlocking {
        val now = System.currentTimeMillis()
        AppDatabase.getDatabase(schedule).manualCalendarDao().getCalendarsByDate(
            CalendarDateUtils.formatDate(now), CalendarDateUtils.formatStartTime(now),
            CalendarDateUtils.formatEndTime(now), CalendarDateUtils.getWeekDay(now))
    }

    /**
     * The popup's content is taken as a `ViewGroup` of `TextView`s. A child that is not a
     * `TextView` throws a cast error, and no match throws `NoSuchElementException`.
     */
    private fun popupItem(text: String): View {
        val popup = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow
        val list = popup.contentView as ViewGroup
        return (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == text }
    }

    /** The row of the event [name] on the day page [offset] days from today, once it shows. */
    private fun row(offset: Int, name: String): View {
        // The row is taken to be the grandparent of the `TextView` holding the name; a different
        // nesting in the row layout would return the wrong view.
        fun find(v: View): View? {
            if (v is TextView && v.text == name) return v.parent.parent as View
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var row: View? = null
        // `page(offset)` runs again on every pass, so the page is laid out afresh until the row
        // appears.
        waitUntil { row = find(page(offset)); row != null }
        return row!!
    }

    @Test
    fun addAWeeklyEventSeeItOnItsDaysRemindEditFinishAndDeleteIt() {
        schedule = AppStart.launchLauncher() as ScheduleActivity
        schedule.switchTab(ScheduleActivity.TAB_CALENDAR)
        val calendar = schedule.supportFragmentManager.findFragmentByTag(ScheduleActivity.TAB_CALENDAR) as CalendarFragment
        pager = calendar.requireView().findViewById(R.id.vp_content)
        // a course of today, late enough to remind (week 1 of the table is this week)
        val today = java.time.LocalDate.now()
        val monday = today.with(java.time.DayOfWeek.MONDAY)
        // Week 1 of table 1 starts this Monday, written as year-month-day without zero padding, so
        // today lies in the course's weeks.
        com.lantatec.yzune.wakeupschedule.bean.TableConfig(schedule, 1).startDate = "${monday.year}-${monday.monthValue}-${monday.dayOfMonth}"
        runBlocking {
            // A course is stored for today's weekday at 23:00 to 23:45, which the morning time
            // zone keeps later today. Its reminder alarm is the one that must survive the event's
            // deletion at the end.
            AppDatabase.getDatabase(schedule).courseDao().insertCourse(CourseBaseBean(9, "晚自习", "#4db6ac", 1), listOf(
                CourseDetailBean(9, today.dayOfWeek.value, "A1", "", 11, 1, 1, 20, 0, 1, ownTime = true, startTime = "23:00", endTime = "23:45")))
        }

        // the add button opens the form on the shown day: a weekly event with a reminder at its start
        calendar.requireView().findViewById<View>(R.id.add_fab).performClick()
        // `nextStartedActivity` takes the intent off Robolectric's queue, so later calls see only
        // activities started after it.
        val addIntent = shadowOf(schedule).nextStartedActivity
        assertEquals(AddCalendarActivity::class.java.name, addIntent.component!!.className)
        val add = Robolectric.buildActivity(AddCalendarActivity::class.java, addIntent).setup().get()
        // Saving before a name is entered leaves the form open.
        add.findViewById<View>(R.id.tv_save).performClick()
        assertFalse(add.isFinishing)
        add.findViewById<EditText>(R.id.et_name).setText("读书会")
        add.findViewById<EditText>(R.id.et_location).setText("图书馆")
        add.findViewById<View>(R.id.tv_repeat).performClick()
        popupItem("每周").performClick()
        add.findViewById<View>(R.id.tv_reminder).performClick()
        ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(1) }
        add.findViewById<View>(R.id.tv_save).performClick()
        waitUntil { add.isFinishing }
        // `single()` also asserts that exactly one event falls on today.
        val event = storedEvents().single()
        assertEquals("读书会", event.name)
        // Picking the weekly item stores repeat type 2.
        assertEquals(2, event.repeatType)
        waitUntil { backend.server.calendarIds().contains(event.calendarId) }

        // it shows today, in a week and in two weeks, not tomorrow
        schedule.switchTab(ScheduleActivity.TAB_SCHEDULE)
        schedule.switchTab(ScheduleActivity.TAB_CALENDAR)
        row(0, "读书会")
        row(7, "读书会")
        row(14, "读书会")
        assertFalse(texts(page(1)).contains("读书会"))

        // the reminder: its alarm reaches the receiver, which posts the notification; "cancel" takes it away
        val app = ApplicationProvider.getApplicationContext<Context>()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Exactly one scheduled alarm may carry the calendar action; the course's alarm carries a
        // different action.
        val alarm = alarms.scheduledAlarms.single {
            shadowOf(it.operation).savedIntent.action == CourseReminderManager.ACTION_REMIND_CALENDAR
        }
        assertEquals(event.startTime, alarm.triggerAtTime)
        alarms.fireAlarm(alarm)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil { notifications.allNotifications.isNotEmpty() }
        val posted = notifications.allNotifications.single()
        assertEquals("读书会", shadowOf(posted).contentTitle.toString())
        // The first action of the notification cancels it; sending its pending intent must remove
        // the notification.
        posted.actions[0].actionIntent.send()
        waitUntil { notifications.allNotifications.isEmpty() }

        // edit from the detail sheet
        row(0, "读书会").performClick()
        // The detail sheet's edit button starts `AddCalendarActivity` filled with the stored
        // event.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_edit).performClick()
        val edit = Robolectric.buildActivity(AddCalendarActivity::class.java, shadowOf(schedule).nextStartedActivity).setup().get()
        assertEquals("图书馆", edit.findViewById<EditText>(R.id.et_location).text.toString())
        edit.findViewById<EditText>(R.id.et_name).setText("周读书会")
        edit.findViewById<View>(R.id.tv_save).performClick()
        waitUntil { edit.isFinishing }
        // The renamed event keeps its `calendarId`, so the edit updated the existing row rather
        // than adding a second one.
        assertEquals(listOf("周读书会" to event.calendarId), storedEvents().map { it.name to it.calendarId })
        schedule.switchTab(ScheduleActivity.TAB_SCHEDULE)
        schedule.switchTab(ScheduleActivity.TAB_CALENDAR)

        // finish today's occurrence from the long-press menu: it goes under "finished"
        row(0, "周读书会").performLongClick()
        // Finishing puts the occurrence under the finished heading with a count of 1. It also
        // stores one finish record for that date.
        popupItem("完成").performClick()
        waitUntil { texts(page(0)).contains("已完成（1）") }
        assertEquals(1, runBlocking {
            AppDatabase.getDatabase(schedule).finishCalendarDao().getFinishCalendarsByDate(CalendarDateUtils.formatDate(event.startTime))
        }.size)

        // delete it from next week's page: gone from every day and from the server
        row(7, "周读书会").performLongClick()
        popupItem("删除").performClick()
        waitUntil { storedEvents().isEmpty() }
        waitUntil { !backend.server.calendarIds().contains(event.calendarId) }
        waitUntil { !texts(page(7)).contains("周读书会") }
        // today's alarms were set anew: none is left of the deleted event, the course's stays
        waitUntil {
            val actions = alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.action }
            CourseReminderManager.ACTION_REMIND_CALENDAR !in actions && CourseReminderManager.ACTION_REMIND_COURSE in actions
        }
    }

    @Test
    fun anEventAddedOnAnEmptyPastDayShowsUnderFinished() {
        schedule = AppStart.launchLauncher() as ScheduleActivity
        schedule.switchTab(ScheduleActivity.TAB_CALENDAR)
        val calendar = schedule.supportFragmentManager.findFragmentByTag(ScheduleActivity.TAB_CALENDAR) as CalendarFragment
        pager = calendar.requireView().findViewById(R.id.vp_content)
        // yesterday has nothing yet
        assertFalse(texts(page(-1)).any { it.startsWith("已完成") })

        calendar.requireView().findViewById<View>(R.id.add_fab).performClick()
        val add = Robolectric.buildActivity(AddCalendarActivity::class.java, shadowOf(schedule).nextStartedActivity).setup().get()
        add.findViewById<EditText>(R.id.et_name).setText("补记")
        add.findViewById<View>(R.id.tv_save).performClick()
        waitUntil { add.isFinishing }
        // back on the calendar tab, yesterday's page lists it under "finished"
        schedule.switchTab(ScheduleActivity.TAB_SCHEDULE)
        schedule.switchTab(ScheduleActivity.TAB_CALENDAR)
        waitUntil { texts(page(-1)).contains("已完成（1）") }
    }
}
