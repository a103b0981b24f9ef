/*
 * Checks moving a course's time slot on the week-course screen. Each test puts courses in table 1
 * through the DAO, opens EditWeekCourseActivity with an intent from the main screen, changes the
 * chosen weeks, day or periods through its pickers, and saves. The result is read back from the
 * database and, in one case, from the main screen's grid. openScreen waits for the week list and
 * the chosen-weeks title before any click, and pick handles one picker dialog at a time, so steps
 * on the screen run in the order written.
 */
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

    /**
     * Flattens a view tree depth first, each parent before its children, so that a search can
     * reach views inside dialogs and rows.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * Clicks a field that opens a picker dialog, sets that picker's value and confirms; values are
     * zero-based indexes, as the picks below show.
     */
    private fun pick(view: View, value: Int) {
        val sheet = ShadowDialog.getLatestDialog()
        view.performClick()
        // The check fails if the click opened no new dialog, so a value is never set on the dialog
        // that was latest before the click.
        val picker = ShadowDialog.getLatestDialog().also { check(it !== sheet) }
        all(picker.window!!.decorView).filterIsInstance<NumberPickerView>().single().value = value
        picker.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun movedWeeksGoToTheNewSlotAfterTheCollisionIsAcceptedAndTheRestStays() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val dao = AppDatabase.getDatabase(schedule).courseDao()
        runBlocking {
            // Going by the fields read back below, the detail arguments after the id give day 1,
            // start period 1, 2 periods and weeks 1 to 4 for 物理, and day 6, period 7, 2 periods
            // and week 3 for 化学.
            dao.insertCourse(CourseBaseBean(41, "物理", "#4db6ac", 1), listOf(CourseDetailBean(41, 1, "C3", "赵", 1, 2, 1, 4, 0, 1)))
            dao.insertCourse(CourseBaseBean(42, "化学", "#ff8a65", 1), listOf(CourseDetailBean(42, 6, "D1", "钱", 7, 2, 3, 3, 0, 1)))
        }
        val physics = runBlocking { dao.getCourseByTable(1) }.first { it.courseName == "物理" }
        try {
            moveAndCheck(schedule, physics)
        } finally {
            runBlocking { dao.deleteCourseBase(41, 1); dao.deleteCourseBase(42, 1) }
        }
    }

    private fun moveAndCheck(schedule: ScheduleActivity, physics: com.lantatec.yzune.wakeupschedule.bean.CourseBean) {
        val dao = AppDatabase.getDatabase(schedule).courseDao()
        // The arguments 7 and 6 are the start period and the day, as the extras checked in the
        // long-press test show; all 4 of the course's weeks start out chosen.
        EditWeekCourseActivity.start(schedule, 7, 6, Color.CYAN, physics)
        val screen = openScreen(shadowOf(schedule).nextStartedActivity, "已选 4 周")
        val weeks = screen.findViewById<RecyclerView>(R.id.week_recycler_view)
        assertEquals("周六", screen.findViewById<TextView>(R.id.week_text).text.toString())

        // week 4 stays where it was; the slot ends with period 8 on Saturday from week 1 to 3
        weeks.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // Row 3 is week 4, so deselecting it leaves weeks 1 to 3 chosen.
        assertEquals("第1-3周", screen.findViewById<TextView>(R.id.week_summary).text.toString())
        pick(screen.findViewById(R.id.end_view), 1)
        assertEquals("第8节", screen.findViewById<TextView>(R.id.end_text).text.toString())
        screen.findViewById<View>(R.id.save_button).performClick()

        // 化学 takes Saturday 7-8 in week 3
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("课程冲突") }
        val conflict = ShadowDialog.getLatestDialog()
        all(conflict.window!!.decorView).first { it is TextView && it.text == "保留两者" }.performClick()
        waitUntil { screen.isFinishing }
        val slots = runBlocking { dao.getDetailsByBase(41, 1) }.map { listOf(it.day, it.startNode, it.step, it.startWeek, it.endWeek) }.toSet()
        // The moved weeks form a new slot (Saturday, period 7, 2 periods, weeks 1-3), while week 4
        // keeps the old Monday 1-2 slot.
        assertEquals(setOf(listOf(6, 7, 2, 1, 3), listOf(1, 1, 2, 4, 4)), slots)

        // the main screen hears of the change and draws the course on Saturday
        waitUntil { AppStart.visibleTexts(schedule.findViewById(R.id.ll_grid)).any { it.startsWith("物理") } }
        assertEquals(6, (all(schedule.findViewById(R.id.ll_grid)).first { it is TextView && it.text.startsWith("物理") }.parent as View).tag)
    }

    private fun openScreen(intent: android.content.Intent, chosen: String): EditWeekCourseActivity {
        val screen = Robolectric.buildActivity(EditWeekCourseActivity::class.java, intent).setup().get()
        // Each pass lets 20 ms of main-looper time go by; the screen counts as ready once its week
        // list has 20 rows and the title shows the expected count of chosen weeks.
        waitUntil { frame(); screen.findViewById<RecyclerView>(R.id.week_recycler_view).adapter?.itemCount == 20 &&
            screen.findViewById<TextView>(R.id.week_title).text == chosen }
        return screen
    }

    @Test
    fun longPressOnACourseOpensItsMoveWithItsOwnWeeksAndItsOwnSlotIsNoCollision() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val dao = AppDatabase.getDatabase(schedule).courseDao()
        // even weeks 2 to 10, Tuesday 3-4
        runBlocking { dao.insertCourse(CourseBaseBean(43, "英语", "#9575cd", 1), listOf(CourseDetailBean(43, 2, "E2", "孙", 3, 2, 2, 10, 2, 1))) }
        val fragment = schedule.scheduleFragment!!
        fragment.reloadCourses()
        // Waits for the grid to show week 1, so that one click on next week lands on week 2, the
        // course's first week.
        waitUntil { fragment.week == 1 }
        schedule.findViewById<View>(R.id.tv_next_week).performClick()
        waitUntil { all(schedule.findViewById(R.id.ll_grid)).any { it is TextView && it.text.startsWith("英语") } }
        all(schedule.findViewById(R.id.ll_grid)).first { it is TextView && it.text.startsWith("英语") }.performLongClick()
        val intent = shadowOf(schedule).nextStartedActivity
        // The long press passes the slot's own start period 3 and day 2 to the screen.
        assertEquals(listOf(3, 2), listOf(intent.getIntExtra("extra_start_node", 0), intent.getIntExtra("extra_day", 0)))

        val screen = openScreen(intent, "已选 5 周")
        screen.findViewById<View>(R.id.save_button).performClick()
        waitUntil { screen.isFinishing }
        // Saving unchanged has to finish without a collision dialog; flattening the weeks of every
        // course in table 1 would list a week twice if the save had added a copy of the slot.
        val weeks = runBlocking { dao.getCourseByTable(1) }.flatMap { c -> (1..20).filter { c.inWeek(it) } }
        assertEquals(listOf(2, 4, 6, 8, 10), weeks.sorted())
    }

    @Test
    fun collisionIsFoundInTheFirstChosenWeekAtTheChosenDayAndPeriods() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val dao = AppDatabase.getDatabase(schedule).courseDao()
        runBlocking {
            dao.insertCourse(CourseBaseBean(44, "历史", "#4db6ac", 1), listOf(CourseDetailBean(44, 1, "F1", "吴", 1, 2, 3, 3, 0, 1)))
            dao.insertCourse(CourseBaseBean(45, "化学", "#ff8a65", 1), listOf(CourseDetailBean(45, 4, "D1", "钱", 5, 2, 1, 10, 0, 1)))
        }
        val history = runBlocking { dao.getCourseByTable(1) }.first { it.courseName == "历史" }
        // opened for a free Friday period 9, set to Thursday periods 5-6 in its only week, 3
        EditWeekCourseActivity.start(schedule, 9, 5, Color.CYAN, history)
        val screen = openScreen(shadowOf(schedule).nextStartedActivity, "已选 1 周")
        // Day index 3 is Thursday, start index 4 is period 5, and end index 1 is one period after
        // the start, period 6.
        pick(screen.findViewById(R.id.week_view), 3)
        pick(screen.findViewById(R.id.start_view), 4)
        pick(screen.findViewById(R.id.end_view), 1)
        screen.findViewById<View>(R.id.save_button).performClick()
        // The dialog names 化学, which covers Thursday 5-6 in weeks 1 to 10, for week 3, the only
        // week chosen.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true &&
            AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("【化学 第3周 周四 第5-6节次】") } }
    }
}
