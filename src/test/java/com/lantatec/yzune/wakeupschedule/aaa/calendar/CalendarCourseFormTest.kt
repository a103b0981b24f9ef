/*
 * setUp moves the default time zone through CalendarTestSupport, resets the database, and dates
 * table 1 from this week's Monday, so today falls in week 1. addCalendarCourse goes from the
 * schedule grid to AddCalendarOrCourseActivity, switches to its calendar tab, fills in the name
 * and optional room, picks a repeat option from the popup, saves, and waits for the form to
 * finish. The first test then checks the stored row, the remind and hide alarms with their
 * notification, and the calendar tab's pages. The second checks that a daily course, stored as
 * seven rows, is saved back unchanged from the edit screen.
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
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.aaa.calendar.CalendarTestSupport.layout
import com.lantatec.yzune.wakeupschedule.aaa.calendar.CalendarTestSupport.texts
import com.lantatec.yzune.wakeupschedule.course_add.AddCalendarOrCourseActivity
import com.lantatec.yzune.wakeupschedule.course_add.EditCalendarOrCourseActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.utils.CourseReminderManager
import com.lantatec.yzune.wakeupschedule.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import pager.CalendarPagerAdapter

@RunWith(RobolectricTestRunner::class)
class CalendarCourseFormTest {
    @Before
    fun setUp() {
        CalendarTestSupport.useMorningZone()
        TestDatabase.reset()
        // week 1 of the table is this week of that zone
        val monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY)
        // Written without zero padding, so a month of 3 appears as "3".
        TableConfig(ApplicationProvider.getApplicationContext(), 1).startDate = "${monday.year}-${monday.monthValue}-${monday.dayOfMonth}"
    }

    @After
    fun tearDown() {
        TestDatabase.reset()
        // The zone is restored after the reset, in the reverse order of setUp.
        CalendarTestSupport.restoreZone()
    }

    /** Opens the course form from the grid, fills its calendar tab (name, room when given, repeat) and saves it. */
    private fun addCalendarCourse(schedule: ScheduleActivity, name: String, room: String?, repeat: String): AddCalendarOrCourseActivity {
        // The callback is left empty; the started intent is read from the schedule's shadow
        // instead.
        schedule.scheduleFragment!!.startAddCourseActivity {}
        val form = Robolectric.buildActivity(AddCalendarOrCourseActivity::class.java,
            shadowOf(schedule).nextStartedActivityForResult.intent).setup().get()
        form.findViewById<View>(R.id.tv_tab_calendar).performClick()
        // The calendar fragment is added after the tab click, so this waits until its repeat
        // selector is shown.
        waitUntil { form.supportFragmentManager.findFragmentByTag("add_calendar")?.view?.findViewById<View>(R.id.repeat_type_selector)?.isShown == true }
        val calendarForm = form.supportFragmentManager.findFragmentByTag("add_calendar")!!.requireView()
        calendarForm.findViewById<EditText>(R.id.et_name).setText(name)
        // The room is typed into the et_teacher field, and it is read back below as the course's
        // room.
        room?.let { calendarForm.findViewById<EditText>(R.id.et_teacher).setText(it) }
        calendarForm.findViewById<View>(R.id.repeat_type_selector).performClick()
        // The repeat options are the TextViews in the latest popup window; first() throws if none
        // has the wanted text.
        val popup = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView as ViewGroup
        (0 until popup.childCount).map { popup.getChildAt(it) as TextView }.first { it.text == repeat }.performClick()
        form.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { form.isFinishing }
        return form
    }

    @Test
    fun theSecondTabAddsAWeeklyCalendarCourseThatRemindsAndThatTheCalendarShows() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        // the calendar form: name, room, repeat weekly
        val form = addCalendarCourse(schedule, "社团活动", "A101", "每周")

        // A weekly course is stored as one row, on its own time, ending at week 20.
        val course = runBlocking { AppDatabase.getDatabase(form).courseDao().getCourseByTable(1) }.single()
        assertEquals("社团活动", course.courseName)
        assertEquals("A101", course.room)
        assertTrue(course.ownTime)
        assertEquals(20, course.endWeek)

        // its reminder: 20 minutes before it starts a countdown is posted, hidden when it starts
        val app = ApplicationProvider.getApplicationContext<Context>()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Finds the one scheduled alarm whose PendingIntent carries the given action; single()
        // fails if there are none or duplicates.
        fun alarm(action: String) = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == action }
        val remind = alarm(CourseReminderManager.ACTION_REMIND_COURSE)
        alarms.fireAlarm(remind)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil { notifications.allNotifications.isNotEmpty() }
        assertEquals("社团活动", shadowOf(notifications.allNotifications.single()).contentTitle.toString())
        val hide = alarm(CourseReminderManager.ACTION_HIDE_REMINDER_COUNTDOWN)
        // The hide alarm fires 20 minutes (1,200,000 ms) after the remind alarm, which is when the
        // course starts.
        assertEquals(remind.triggerAtTime + 20 * 60_000, hide.triggerAtTime)
        alarms.fireAlarm(hide)
        waitUntil { notifications.allNotifications.isEmpty() }

        // the calendar tab shows it today and on the same weekday next week
        schedule.switchTab(ScheduleActivity.TAB_CALENDAR)
        val pager = schedule.supportFragmentManager.findFragmentByTag(ScheduleActivity.TAB_CALENDAR)!!
            .requireView().findViewById<ViewPager>(R.id.vp_content)
        for (offset in listOf(0, 7)) {
            // Item 15 is the page the test takes as today, and item 22 is the same weekday a week
            // later.
            pager.setCurrentItem(15 + offset, false)
            waitUntil {
                // Each poll lays the views out again, so a newly shown page has drawn its text
                // before texts() reads it.
                layout(schedule)
                val page = (pager.adapter as CalendarPagerAdapter).currentFragment?.view
                page != null && texts(page).contains("社团活动")
            }
        }
    }

    @Test
    fun editingADailyCalendarCourseKeepsItsEveryDaySlots() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val form = addCalendarCourse(schedule, "晨读", null, "每天")
        val dao = AppDatabase.getDatabase(form).courseDao()
        // Each row reduced to (day, startWeek, endWeek) and sorted by day, so two reads compare
        // equal regardless of row order.
        fun slots() = runBlocking { dao.getCourseByTable(1) }.map { Triple(it.day, it.startWeek, it.endWeek) }.sortedBy { it.first }
        val added = slots()
        // A daily course is stored as seven rows, one for each day.
        assertEquals(7, added.size)

        // opened for editing, it still repeats daily, and saving it unchanged keeps every day
        val course = runBlocking { dao.getCourseByTable(1) }.first()
        // Opens the edit screen on the id of the first stored row.
        val edit = Robolectric.buildActivity(EditCalendarOrCourseActivity::class.java, EditCalendarOrCourseActivity.createIntent(
            schedule, 1, 20, 0, System.currentTimeMillis(), null, null, course.id)).setup().get()
        val editForm = edit.supportFragmentManager.findFragmentByTag("edit_calendar")!!.requireView()
        waitUntil { editForm.findViewById<EditText>(R.id.et_name).text.toString() == "晨读" }
        assertEquals("每天", editForm.findViewById<TextView>(R.id.repeat_type_selector).text.toString())
        edit.findViewById<View>(R.id.tv_save).performClick()
        waitUntil { edit.isFinishing }
        // Saving unchanged gives back the same seven slots: no day lost or added, with week ranges
        // kept.
        assertEquals(added, slots())
    }
}
