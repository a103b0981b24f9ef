/*
 * Exercises the course detail sheet that opens when a course on the main grid is tapped: deleting
 * a course for one week, from a week on, or entirely, and saving its notes. launchWith writes
 * courses to table 1 and reloads the grid. openCourse waits for the course text, taps it and
 * returns the sheet once its view exists, and chooseDeletion picks an option in the delete dialog.
 * Results are read back through the DAO, and after each deletion the grid is checked for the
 * course's absence.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import com.lantatec.yzune.wakeupschedule.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CourseDetailBottomSheetTest {

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    /** Starts the app with these courses (a slot each) in table 1, shown on the grid. */
    private fun launchWith(vararg courses: Pair<CourseBaseBean, CourseDetailBean>): ScheduleActivity {
        val activity = AppStart.launchLauncher() as ScheduleActivity
        val dao = AppDatabase.getDatabase(activity).courseDao()
        // Each pair becomes one base course with a single slot; reloadCourses makes the grid draw
        // them without a restart.
        runBlocking { courses.forEach { (base, detail) -> dao.insertCourse(base, listOf(detail)) } }
        activity.scheduleFragment!!.reloadCourses()
        return activity
    }

    private fun openCourse(activity: ScheduleActivity, name: String): CourseDetailBottomSheet {
        waitUntil { AppStart.visibleTexts(activity.window.decorView).any { it.startsWith(name) } }
        findText(activity.findViewById(R.id.ll_grid), name)!!.performClick()
        // The sheet is found by its fragment tag and returned only after its view exists, because
        // the tests read views from it at once.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("courseDetail")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("courseDetail") as CourseDetailBottomSheet
    }

    private fun findText(view: View, prefix: String): View? = when {
        view is TextView && view.text.startsWith(prefix) -> view
        // Searches children depth first and returns the first match, or null when no text in the
        // tree starts with the prefix.
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), prefix) }
        else -> null
    }

    private fun chooseDeletion(sheet: CourseDetailBottomSheet, choice: Int) {
        sheet.requireView().findViewById<View>(R.id.tv_delete).performClick()
        // choice is the id of an option view in the delete dialog: this week, from this week on,
        // or the whole course, going by the results checked below.
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
    }

    @Test
    fun tapOnACourseOpensItsDetailWhereItIsDeletedThisWeekThenEntirely() {
        val activity = launchWith(
            CourseBaseBean(1, "大学物理", "#4db6ac", 1) to CourseDetailBean(1, 1, "C3", "赵", 1, 2, 1, 16, 0, 1))
        val dao = AppDatabase.getDatabase(activity).courseDao()

        val sheet = openCourse(activity, "大学物理")
        assertEquals("大学物理", sheet.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("第1-16周", sheet.requireView().findViewById<TextView>(R.id.tv_week_detail).text.toString())
        // The time line joins the period range with its clock times.
        assertEquals("第1 - 2节 08:00 - 09:40", sheet.requireView().findViewById<TextView>(R.id.et_time).text.toString())

        chooseDeletion(sheet, R.id.tv_week_one)
        // Deleting week 1 of weeks 1-16 leaves one slot from week 2 to 16, not a split.
        waitUntil { runBlocking { dao.getDetailList(1) }.singleOrNull()?.startWeek == 2 }
        assertEquals(16, runBlocking { dao.getDetailList(1) }.single().endWeek)
        waitUntil { AppStart.visibleTexts(activity.window.decorView).none { it.startsWith("大学物理") } }

        // from the shown week 6 on: weeks 2 to 5 stay
        repeat(5) { activity.findViewById<View>(R.id.tv_next_week).performClick() }
        // Five clicks move the shown week from 1 to 6; deleting from there on cuts the slot to
        // weeks 2-5.
        chooseDeletion(openCourse(activity, "大学物理"), R.id.tv_week_two)
        waitUntil { runBlocking { dao.getDetailList(1) }.singleOrNull()?.endWeek == 5 }
        assertEquals(2, runBlocking { dao.getDetailList(1) }.single().startWeek)
        waitUntil { AppStart.visibleTexts(activity.window.decorView).none { it.startsWith("大学物理") } }

        // Goes back to week 5, where the course still shows, so that it can be tapped again.
        activity.findViewById<View>(R.id.tv_prev_week).performClick()
        chooseDeletion(openCourse(activity, "大学物理"), R.id.tv_week_three)
        // Deleting entirely removes the base row and all its details.
        waitUntil { runBlocking { dao.getCourseBaseList(1) }.isEmpty() }
        assertTrue(runBlocking { dao.getDetailList(1) }.isEmpty())
    }

    @Test
    fun notesOfTheDateAndOfAllWeeksAreSavedWhenTheSheetCloses() {
        val activity = launchWith(
            CourseBaseBean(2, "英语", "#9575cd", 1) to CourseDetailBean(2, 3, "D1", "钱", 3, 2, 1, 16, 0, 1))
        val dao = AppDatabase.getDatabase(activity).courseDao()
        val sheet = openCourse(activity, "英语")
        val note = sheet.requireView().findViewById<EditText>(R.id.et_note)
        note.setText("带听力耳机")
        sheet.requireView().findViewById<View>(R.id.tv_note_all).performClick()
        note.setText("期末闭卷")
        sheet.dismiss()

        // The date note is kept under the date string built from week 1 and day 3, the shown week
        // and the course's day.
        val date = ScheduleUtils.getDateString(TableConfig(activity, 1).startDate, 1, 3)
        waitUntil { runBlocking { dao.getCourseByTable(1) }.single().courseNote == "期末闭卷" }
        // The text typed before switching to all weeks stays as the note of that date, while the
        // later text becomes the course note.
        assertEquals(mapOf(date to "带听力耳机"), runBlocking { dao.getCourseByTable(1) }.single().weekNotes)
    }

    @Test
    fun notesOfAnEvenWeekCourseStartingInAnOddWeekAreSaved() {
        // Week type 2 keeps the course to even weeks, so it first shows in week 2, one click after
        // its start week 1.
        val activity = launchWith(
            CourseBaseBean(3, "体育", "#ff8a65", 1) to CourseDetailBean(3, 2, "操场", "周", 5, 2, 1, 16, 2, 1))
        val dao = AppDatabase.getDatabase(activity).courseDao()
        activity.findViewById<View>(R.id.tv_next_week).performClick()
        val sheet = openCourse(activity, "体育")
        sheet.requireView().findViewById<View>(R.id.tv_note_all).performClick()
        sheet.requireView().findViewById<EditText>(R.id.et_note).setText("穿运动鞋")
        sheet.dismiss()

        waitUntil { runBlocking { dao.getCourseByTable(1) }.single().courseNote == "穿运动鞋" }
    }

    @Test
    fun aNoteTypedBeforeAnotherConflictingCourseIsChosenIsSaved() {
        // Both courses take day 4, periods 1-2, in weeks 1-16, so the sheet for 线性代数 lists 概率论 as
        // a conflict.
        val activity = launchWith(
            CourseBaseBean(4, "线性代数", "#4fc3f7", 1) to CourseDetailBean(4, 4, "B2", "李", 1, 2, 1, 16, 0, 1, level = 1),
            CourseBaseBean(5, "概率论", "#aed581", 1) to CourseDetailBean(5, 4, "B3", "王", 1, 2, 1, 16, 0, 1))
        val dao = AppDatabase.getDatabase(activity).courseDao()
        val sheet = openCourse(activity, "线性代数")
        val note = sheet.requireView().findViewById<EditText>(R.id.et_note)
        note.setText("带计算器")
        val conflicts = sheet.requireView().findViewById<ViewGroup>(R.id.ll_conflicts)
        (0 until conflicts.childCount).map { conflicts.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_conflict_name).text == "概率论" }.performClick()
        assertEquals("概率论", sheet.requireView().findViewById<TextView>(R.id.tv_title).text.toString())

        val date = ScheduleUtils.getDateString(TableConfig(activity, 1).startDate, 1, 4)
        val viewModel = ViewModelProvider(activity)[ScheduleViewModel::class.java]
        // Switching courses saves the note typed for the first one, both in the view model's
        // courses for day 4 and in the database.
        waitUntil { viewModel.courseMap[4].orEmpty().first { it.id == 4 }.weekNotes == mapOf(date to "带计算器") }
        assertEquals(mapOf(date to "带计算器"), runBlocking { dao.getCourseByTable(1) }.first { it.id == 4 }.weekNotes)
        // the course chosen then keeps its own note when the sheet closes
        note.setText("交作业")
        sheet.dismiss()
        // The note typed after the switch goes to 概率论 under the same date.
        waitUntil { runBlocking { dao.getCourseByTable(1) }.first { it.id == 5 }.weekNotes == mapOf(date to "交作业") }
    }
}
