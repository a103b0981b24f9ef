/*
 * Drives the schedule grid of the main screen. Courses are written straight into the database
 * through the course DAO, the grid is made to reload, and the window's visible texts are searched
 * for the course cell. A cell's text is the course name, a newline, and "@" with the room. The
 * database is reset before and after each test so inserted rows do not carry over. Week paging
 * through the next-week button, and the reload after a form returns RESULT_OK, are both checked
 * against those cell texts.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import android.widget.TextView
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.course_add.AddCalendarOrCourseActivity
import com.lantatec.yzune.wakeupschedule.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleFragmentTest {

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    private fun texts(activity: ScheduleActivity) = AppStart.visibleTexts(activity.window.decorView)

    @Test
    fun gridShowsTheCoursesOfTheShownWeekAndSwitchesWeeks() {
        val activity = AppStart.launchLauncher() as ScheduleActivity
        val dao = AppDatabase.getDatabase(activity).courseDao()
        runBlocking {
            // In the order the import test's mapping shows, the detail is day 2, start period 3,
            // step 2, weeks 1..16 and type 1, which the week checks below show to mean odd weeks
            // only.
            dao.insertCourse(CourseBaseBean(1, "线性代数", "#ff8a65", 1),
                listOf(CourseDetailBean(1, 2, "A101", "李", 3, 2, 1, 16, 1, 1)))
        }
        val fragment = activity.scheduleFragment!!
        // Inserting alone does not change the grid; reloadCourses reads the rows again, and
        // waitUntil polls because the load ends asynchronously.
        fragment.reloadCourses()
        waitUntil { fragment.week == 1 && texts(activity).any { it.startsWith("线性代数") } }
        assertTrue(texts(activity).contains("线性代数\n@A101"))
        assertEquals("第1周", activity.findViewById<TextView>(R.id.tv_week).text.toString())

        // odd weeks only: gone in week 2, back in week 3
        activity.findViewById<TextView>(R.id.tv_next_week).performClick()
        // Week 2 is even, so the type-1 course is dropped; the assert right after the click, with
        // no wait, shows that the week change and redraw happen within the click.
        assertEquals(2, fragment.week)
        assertFalse(texts(activity).any { it.startsWith("线性代数") })
        activity.findViewById<TextView>(R.id.tv_next_week).performClick()
        assertTrue(texts(activity).any { it.startsWith("线性代数") })

        // a change sent by a sheet or form reloads the grid
        runBlocking { dao.deleteCourseBase(1, 1) }
        // The row was deleted directly in the DAO, so the grid is only brought up to date by
        // refreshTable for table 1; the wait covers the asynchronous reload.
        activity.refreshTable(1)
        waitUntil { texts(activity).none { it.startsWith("线性代数") } }
    }

    @Test
    fun headerPlusOpensTheCourseFormAndASavedFormReloadsTheGrid() {
        val activity = AppStart.launchLauncher() as ScheduleActivity
        waitUntil { activity.scheduleFragment!!.week == 1 }
        // The header's add icon starts the form for a result; Robolectric only records the start,
        // so the intent is read from the activity's shadow.
        activity.findViewById<android.view.View>(R.id.iv_add).performClick()
        val request = org.robolectric.Shadows.shadowOf(activity).nextStartedActivityForResult
        assertEquals(AddCalendarOrCourseActivity::class.java.name, request.intent.component!!.className)

        runBlocking {
            AppDatabase.getDatabase(activity).courseDao().insertCourse(CourseBaseBean(5, "概率论", "#9575cd", 1),
                listOf(CourseDetailBean(5, 4, "E1", "周", 1, 2, 1, 16, 0, 1)))
        }
        // Handing RESULT_OK back for that request is what a saved form sends; the course inserted
        // just before must then appear, which shows that the result triggers a reload.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, null)
        waitUntil { texts(activity).contains("概率论\n@E1") }
    }
}
