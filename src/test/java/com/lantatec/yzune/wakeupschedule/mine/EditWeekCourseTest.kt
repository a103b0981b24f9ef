package com.lantatec.yzune.wakeupschedule.mine

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.waitUntil
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView
import kotlinx.coroutines.runBlocking
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The week-course screen moves a course's slot to another day and periods in the weeks chosen. */
@RunWith(RobolectricTestRunner::class)
class EditWeekCourseTest {

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    /** Lets a frame pass, so that lists lay out their rows. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    private fun pick(view: View, value: Int) {
        val sheet = ShadowDialog.getLatestDialog()
        view.performClick()
        val picker = ShadowDialog.getLatestDialog().also { check(it !== sheet) }
        all(picker.window!!.decorView).filterIsInstance<NumberPickerView>().single().value = value
        picker.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun movedWeeksGoToTheNewSlotAfterTheCollisionIsAcceptedAndTheRestStays() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val dao = AppDatabase.getDatabase(schedule).courseDao()
        runBlocking {
            dao.insertCourse(CourseBaseBean(1, "物理", "#4db6ac", 1), listOf(CourseDetailBean(1, 1, "C3", "赵", 1, 2, 1, 4, 0, 1)))
            dao.insertCourse(CourseBaseBean(2, "化学", "#ff8a65", 1), listOf(CourseDetailBean(2, 4, "D1", "钱", 5, 2, 3, 3, 0, 1)))
        }
        val physics = runBlocking { dao.getCourseByTable(1) }.first { it.courseName == "物理" }
        EditWeekCourseActivity.start(schedule, 5, 4, Color.CYAN, physics)
        val screen = Robolectric.buildActivity(EditWeekCourseActivity::class.java, shadowOf(schedule).nextStartedActivity).setup().get()
        val weeks = screen.findViewById<RecyclerView>(R.id.week_recycler_view)
        waitUntil { frame(); weeks.adapter?.itemCount == 20 && screen.findViewById<TextView>(R.id.week_title).text == "已选 4 周" }
        assertEquals("周四", screen.findViewById<TextView>(R.id.week_text).text.toString())

        // week 4 stays where it was; the slot ends with period 6 on Thursday from week 1 to 3
        weeks.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals("第1-3周", screen.findViewById<TextView>(R.id.week_summary).text.toString())
        pick(screen.findViewById(R.id.end_view), 1)
        assertEquals("第6节", screen.findViewById<TextView>(R.id.end_text).text.toString())
        screen.findViewById<View>(R.id.save_button).performClick()

        // 化学 takes Thursday 5-6 in week 3
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("课程冲突") }
        val conflict = ShadowDialog.getLatestDialog()
        all(conflict.window!!.decorView).first { it is TextView && it.text == "保留两者" }.performClick()
        waitUntil { screen.isFinishing }
        val slots = runBlocking { dao.getDetailsByBase(1, 1) }.map { listOf(it.day, it.startNode, it.step, it.startWeek, it.endWeek) }.toSet()
        assertEquals(setOf(listOf(4, 5, 2, 1, 3), listOf(1, 1, 2, 4, 4)), slots)

        // the main screen hears of the change and draws the course on Thursday
        waitUntil { AppStart.visibleTexts(schedule.findViewById(R.id.ll_grid)).any { it.startsWith("物理") } }
        assertEquals(4, (all(schedule.findViewById(R.id.ll_grid)).first { it is TextView && it.text.startsWith("物理") }.parent as View).tag)
    }
}
