package com.lantatec.yzune.wakeupschedule.course_add

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleAddCourseItemLayout
import com.lantatec.yzune.wakeupschedule.waitUntil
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddCourseFormTest {

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    @Test
    fun plusOpensTheFormWhichRefusesAnEmptyNameAndSavesIntoTheGrid() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val fragment = schedule.scheduleFragment!!
        waitUntil { fragment.week > 0 }
        // a tap on the free space of Wednesday marks the cell; a tap on the mark opens the form
        val column = fragment.requireView().findViewWithTag<ViewGroup>(3)
        val now = SystemClock.uptimeMillis()
        column.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5f, 5f, 0))
        find(column, ScheduleAddCourseItemLayout::class.java)!!.performClick()
        val request = shadowOf(schedule).nextStartedActivityForResult
        assertEquals(AddCalendarOrCourseActivity::class.java.name, request.intent.component!!.className)
        assertEquals(3, request.intent.getIntExtra("day", 0))

        val form = Robolectric.buildActivity(AddCalendarOrCourseActivity::class.java, request.intent).setup().get()
        waitUntil { form.findViewById<View>(R.id.et_name)?.isShown == true }
        form.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("请填写课程名称", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)

        form.findViewById<EditText>(R.id.et_name).setText("  高等数学 ")
        form.findViewById<EditText>(R.id.et_room).setText("B202")
        // the slot's picker: Wednesday, periods 3 to 4
        form.findViewById<View>(R.id.btn_time).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val pickers = all(dialog.window!!.decorView).filterIsInstance<NumberPicker>()
        pickers[1].value = 3
        pickers[2].value = 4
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        form.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { form.isFinishing }

        val dao = AppDatabase.getDatabase(form).courseDao()
        val stored = runBlocking { dao.getCourseByTable(1) }.filter { it.courseName.contains("数学") }
        assertEquals(1, stored.size)
        assertEquals("高等数学", stored[0].courseName)
        assertEquals(3, stored[0].day)
        assertEquals(3, stored[0].startNode)
        assertEquals(2, stored[0].step)

        // the result comes back to the grid, which draws the course
        shadowOf(schedule).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(form).resultIntent)
        waitUntil { AppStart.visibleTexts(schedule.window.decorView).contains("高等数学\n@B202") }
        assertTrue(AppStart.visibleTexts(schedule.window.decorView).any { it.startsWith("高等数学") })
        runBlocking { dao.deleteCourseBase(stored[0].id, 1) }
        schedule.finish()
        waitUntil { schedule.isFinishing }
    }
}
