/*
 * Drives the course form under Robolectric from the launcher's schedule grid. A course is opened
 * in `AddCalendarOrCourseActivity`, filled in and saved, and the form's result is handed back to
 * the grid. The test then checks the course in the DAO and in the grid's visible texts. It goes on
 * to edit and move the course from its detail sheet, then delete it. The second test checks that
 * saving a name the table already has adds a slot to that course. The helpers `find`, `all` and
 * `findText` walk the view tree depth-first, and `pickTime` drives the time sheet's three number
 * pickers.
 */
package com.lantatec.yzune.wakeupschedule.course_add

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.schedule.CourseDetailBottomSheet
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleAddCourseItemLayout
import com.lantatec.yzune.wakeupschedule.waitUntil
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddCourseFormTest {

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * Returns the first view of `type` in depth-first order, the root included, or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /**
     * Flattens the tree depth-first, listing each parent before its children.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * Returns the first `TextView` whose text starts with `prefix`. Grid cells show the name with
     * the room after it, so a prefix match is needed.
     */
    private fun findText(view: View, prefix: String): View? = when {
        view is TextView && view.text.startsWith(prefix) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), prefix) }
        else -> null
    }

    /**
     * Taps the course's cell, then waits until the bottom sheet tagged `courseDetail` has its
     * view.
     */
    private fun openDetail(schedule: ScheduleActivity, name: String): CourseDetailBottomSheet {
        findText(schedule.findViewById(R.id.ll_grid), name)!!.performClick()
        waitUntil { schedule.supportFragmentManager.findFragmentByTag("courseDetail")?.view != null }
        return schedule.supportFragmentManager.findFragmentByTag("courseDetail") as CourseDetailBottomSheet
    }

    /** The slot's time picker sheet: [day], periods [start] to [end]. */
    private fun pickTime(form: Activity, day: Int, start: Int, end: Int) {
        form.findViewById<View>(R.id.btn_time).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val pickers = all(sheet.window!!.decorView).filterIsInstance<NumberPickerView>()
        // The pickers are zero-based and taken in tree order as day, first period and last period.
        // So day 3 is value 2.
        pickers[0].value = day - 1
        pickers[1].value = start - 1
        pickers[2].value = end - 1
        sheet.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun courseIsAddedThroughTheFormThenEditedMovedAndDeletedFromTheGrid() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val fragment = schedule.scheduleFragment!!
        // The grid is ready once the fragment has set a week above 0.
        waitUntil { fragment.week > 0 }
        // a tap on the free space of Wednesday marks the cell; a tap on the mark opens the form
        val column = fragment.requireView().findViewWithTag<ViewGroup>(3)
        val now = SystemClock.uptimeMillis()
        // A lone `ACTION_UP` at (5, 5) counts as a tap on free space and places the add mark in
        // that cell.
        column.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
        find(column, ScheduleAddCourseItemLayout::class.java)!!.performClick()
        // The form is started for a result, carrying the tapped day (3) as the `day` extra.
        val request = shadowOf(schedule).nextStartedActivityForResult
        assertEquals(AddCalendarOrCourseActivity::class.java.name, request.intent.component!!.className)
        assertEquals(3, request.intent.getIntExtra("day", 0))

        val form = Robolectric.buildActivity(AddCalendarOrCourseActivity::class.java, request.intent).setup().get()
        waitUntil { form.findViewById<View>(R.id.et_name)?.isShown == true }
        // Saving without a name shows a toast and keeps the form open.
        form.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("请填写课程名称", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)

        // The name is padded with spaces; it is stored trimmed.
        form.findViewById<EditText>(R.id.et_name).setText("  高等数学 ")
        form.findViewById<EditText>(R.id.et_room).setText("B202")
        // the slot's picker: Wednesday, periods 3 to 4
        pickTime(form, 3, 3, 4)
        form.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { form.isFinishing }

        val dao = AppDatabase.getDatabase(form).courseDao()
        val stored = runBlocking { dao.getCourseByTable(1) }.filter { it.courseName.contains("数学") }
        assertEquals(1, stored.size)
        assertEquals("高等数学", stored[0].courseName)
        assertEquals(3, stored[0].day)
        assertEquals(3, stored[0].startNode)
        // `step` counts the periods: 4 - 3 + 1 = 2.
        assertEquals(2, stored[0].step)

        // the result comes back to the grid, which draws the course
        shadowOf(schedule).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).resultIntent)
        // A cell shows the name, then a newline and `@` with the room.
        waitUntil { AppStart.visibleTexts(schedule.window.decorView).contains("高等数学\n@B202") }
        assertTrue(AppStart.visibleTexts(schedule.window.decorView).any { it.startsWith("高等数学") })

        // the detail sheet's edit opens the same form with the course: renamed and moved to Friday 5-6
        openDetail(schedule, "高等数学").requireView().findViewById<View>(R.id.tv_edit).performClick()
        val edit = shadowOf(schedule).nextStartedActivityForResult
        // The edit intent carries the stored course id, so the form opens that course.
        assertEquals(stored[0].id, edit.intent.getIntExtra("id", -1))
        val editForm = Robolectric.buildActivity(AddCalendarOrCourseActivity::class.java, edit.intent).setup().get()
        waitUntil { editForm.findViewById<EditText>(R.id.et_name)?.text?.toString() == "高等数学" }
        editForm.findViewById<EditText>(R.id.et_name).setText("高等数学A")
        pickTime(editForm, 5, 5, 6)
        editForm.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { editForm.isFinishing }
        val edited = runBlocking { dao.getCourseByTable(1) }.single { it.id == stored[0].id }
        assertEquals("高等数学A" to stored[0].id, edited.courseName to edited.id)
        assertEquals(Triple(5, 5, 2), Triple(edited.day, edited.startNode, edited.step))
        shadowOf(schedule).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editForm).resultIntent)
        waitUntil { AppStart.visibleTexts(schedule.window.decorView).contains("高等数学A\n@B202") }
        // The cell's parent column is tagged 5, so the course moved to Friday.
        assertEquals(5, (findText(schedule.findViewById(R.id.ll_grid), "高等数学A")!!.parent as View).tag)

        // and deleted from the detail sheet, in all weeks
        openDetail(schedule, "高等数学A").requireView().findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_week_three).performClick()
        waitUntil { runBlocking { dao.getCourseBaseList(1) }.none { it.id == stored[0].id } }
        waitUntil { AppStart.visibleTexts(schedule.window.decorView).none { it.startsWith("高等数学") } }
        schedule.finish()
        waitUntil { schedule.isFinishing }
    }

    @Test
    fun newCourseUnderANameTheTableHasAddsItsSlotsToThatCourse() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val dao = AppDatabase.getDatabase(schedule).courseDao()
        runBlocking {
            dao.insertCourse(com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean(1, "离散数学", "#4db6ac", 1),
                listOf(com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean(1, 1, "A1", "孙", 1, 2, 1, 16, 0, 1)))
        }
        waitUntil { schedule.scheduleFragment!!.week > 0 }
        schedule.findViewById<View>(R.id.iv_add).performClick()
        val form = Robolectric.buildActivity(AddCalendarOrCourseActivity::class.java,
            shadowOf(schedule).nextStartedActivityForResult.intent).setup().get()
        waitUntil { form.findViewById<View>(R.id.et_name)?.isShown == true }
        form.findViewById<EditText>(R.id.et_name).setText("离散数学")
        pickTime(form, 4, 3, 4)
        form.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { form.isFinishing }
        val slots = runBlocking { dao.getDetailsByBase(1, 1) }.map { Triple(it.day, it.startNode, it.step) }.toSet()
        assertEquals(setOf(Triple(1, 1, 2), Triple(4, 3, 2)), slots)
    }
}
