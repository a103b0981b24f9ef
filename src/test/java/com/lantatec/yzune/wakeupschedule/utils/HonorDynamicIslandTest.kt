package com.lantatec.yzune.wakeupschedule.utils

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.aaa.calendar.CalendarTestSupport
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.course_add.AddCalendarOrCourseActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.waitUntil
import island.DynamicIslandService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** On that maker's phones the courses' reminders also reach its reminder capsule service. */
@RunWith(RobolectricTestRunner::class)
class HonorDynamicIslandTest {
    @Before
    fun setUp() {
        CalendarTestSupport.useMorningZone()
        TestDatabase.reset()
        val monday = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY)
        TableConfig(ApplicationProvider.getApplicationContext(), 1).startDate = "${monday.year}-${monday.monthValue}-${monday.dayOfMonth}"
    }

    @After
    fun tearDown() {
        TestDatabase.reset()
        CalendarTestSupport.restoreZone()
    }

    @Test
    fun aSavedCourseReachesTheReminderCapsuleTwentyMinutesBeforeItStarts() {
        ShadowBuild.setManufacturer("HONOR")
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        schedule.scheduleFragment!!.startAddCourseActivity {}
        val form = Robolectric.buildActivity(AddCalendarOrCourseActivity::class.java,
            shadowOf(schedule).nextStartedActivityForResult.intent).setup().get()
        form.findViewById<View>(R.id.tv_tab_calendar).performClick()
        waitUntil { form.supportFragmentManager.findFragmentByTag("add_calendar")?.view?.findViewById<View>(R.id.repeat_type_selector)?.isShown == true }
        val calendarForm = form.supportFragmentManager.findFragmentByTag("add_calendar")!!.requireView()
        calendarForm.findViewById<EditText>(R.id.et_name).setText("社团活动")
        calendarForm.findViewById<View>(R.id.repeat_type_selector).performClick()
        val popup = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).latestPopupWindow.contentView as ViewGroup
        (0 until popup.childCount).map { popup.getChildAt(it) as TextView }.first { it.text == "每周" }.performClick()
        form.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { form.isFinishing }

        val client = DynamicIslandService.getInstance(schedule).feedbackClient
        waitUntil { client.currentPlan?.items?.any { it.name == "社团活动" } == true }
        val item = client.currentPlan!!.items.single()
        assertEquals(listOf(java.time.LocalDate.now().dayOfWeek.value), item.days)
        val start = item.startTime.hour * 60 + item.startTime.minute
        assertEquals((start - 20 + 24 * 60) % (24 * 60), item.remindTime.hour * 60 + item.remindTime.minute)
    }
}
