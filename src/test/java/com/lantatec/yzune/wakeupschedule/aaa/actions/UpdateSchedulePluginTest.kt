/*
 * Tests the wakeup_updateSchedule plugin action. A type 1 request carries a list of commands, each
 * with a name and its args as a JSON string, applied to the shown table. A type 2 request restores
 * the backup kept for a session. Each test checks the database through the course DAO, and the
 * grid through its visible texts or the activity's ScheduleViewModel.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.lifecycle.ViewModelProvider
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.waitUntil
import com.syronix.action.HybridActionManager
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plugin.PluginCall

/** A page changes the shown table through wakeup_updateSchedule, as the assistant's page does. */
@RunWith(RobolectricTestRunner::class)
class UpdateSchedulePluginTest {

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * Runs the action with the given parameters and waits for the callback's answer.
     */
    private fun update(activity: android.app.Activity, params: JSONObject): JSONObject {
        var answer: String? = null
        HybridActionManager.getInstance().runPluginAction("wakeup_updateSchedule", PluginCall(activity, null), params) { answer = it }
        waitUntil { answer != null }
        return JSONObject(answer!!)
    }

    /**
     * args is put in as its JSON text, not as a nested object.
     */
    private fun command(name: String, args: JSONObject) = JSONObject().put("name", name).put("args", args.toString())

    /**
     * Lists the non-empty texts of all visible TextViews under the window.
     */
    private fun texts(activity: ScheduleActivity) = AppStart.visibleTexts(activity.window.decorView)

    @Test
    fun pageAddsACourseThatTheGridShows() {
        val activity = AppStart.launchLauncher() as ScheduleActivity
        // The name is sent with spaces around it; the stored course is found by the name without
        // them.
        val target = JSONObject().put("courseName", " 数据结构 ").put("room", "B201").put("teacher", "王")
            .put("day", 3).put("startNode", 1).put("step", 2).put("startWeek", 1).put("endWeek", 16)
        val result = update(activity, JSONObject().put("type", 1).put("sessionId", "s1")
            .put("content", JSONArray().put(command("addCourse", JSONObject().put("scheduleTid", "t1").put("target", target)))))
        assertEquals(1, result.getInt("success"))
        val course = runBlocking { AppDatabase.getDatabase(activity).courseDao().getCourseByTable(1) }.single { it.courseName == "数据结构" }
        // The slot keeps day 3, periods 1 to 2 and weeks 1 to 16 as sent.
        assertEquals(listOf(3, 1, 2, 1, 16), listOf(course.day, course.startNode, course.step, course.startWeek, course.endWeek))
        // The grid shows a course as its name, a line break and then @ with the room.
        waitUntil { texts(activity).contains("数据结构\n@B201") }
    }

    @Test
    fun deletingWeeksSplitsTheSlotAndTheSessionBackupRestoresIt() {
        val activity = AppStart.launchLauncher() as ScheduleActivity
        val dao = AppDatabase.getDatabase(activity).courseDao()
        runBlocking {
            dao.insertCourse(CourseBaseBean(1, "物理", "#ff8a65", 1), listOf(CourseDetailBean(1, 1, "C1", "赵", 1, 2, 1, 8, 0, 1)))
        }
        // Pairs each stored slot's startWeek and endWeek, sorted by startWeek so the order is
        // fixed.
        fun weeks() = runBlocking { dao.getDetailsByBase(1, 1) }.map { it.startWeek to it.endWeek }.sortedBy { it.first }
        // a command that matches nothing counts as failure
        val missing = update(activity, JSONObject().put("type", 1).put("sessionId", "s1").put("content", JSONArray()
            .put(command("moveCourse", JSONObject().put("scheduleTid", "t1").put("locate", JSONObject().put("day", 6).put("startNode", 9))
                .put("target", JSONObject().put("courseName", "物理").put("day", 2).put("startNode", 3))))))
        assertEquals(0, missing.getInt("success"))

        // Locates weeks 3 to 4 of the slot that runs from week 1 to week 8.
        val locate = JSONObject().put("courseName", "物理").put("day", 1).put("startNode", 1).put("startWeek", 3).put("endWeek", 4)
        val deleted = update(activity, JSONObject().put("type", 1).put("sessionId", "s2").put("content", JSONArray()
            .put(command("deleteCourse", JSONObject().put("scheduleTid", "t1").put("locate", locate)))))
        assertEquals(1, deleted.getInt("success"))
        // Removing weeks 3 to 4 from 1 to 8 leaves two slots, weeks 1 to 2 and weeks 5 to 8.
        assertEquals(listOf(1 to 2, 5 to 8), weeks())

        // only the latest session's backup is kept; it holds the table from before its change
        assertEquals(0, update(activity, JSONObject().put("type", 2).put("sessionId", "s1")).getInt("success"))
        assertEquals(1, update(activity, JSONObject().put("type", 2).put("sessionId", "s2")).getInt("success"))
        // Restoring s2 brings back the single slot covering weeks 1 to 8.
        assertEquals(listOf(1 to 8), weeks())
        // the grid shows the restored table
        val shown = ViewModelProvider(activity)[ScheduleViewModel::class.java]
        waitUntil { shown.courseList.any { it.courseName == "物理" && it.endWeek == 8 } }
    }
}
