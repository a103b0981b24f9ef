/*
 * Tests the schedule's read-only plugin actions against a table changed in the database first.
 * wakeup_getWakeupId must answer the table's tid and current week. wakeup_getExportScheduleInfo
 * must answer the table, its courses and its period times as a JSON string. The database is reset
 * before and after each test.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.waitUntil
import com.syronix.action.HybridActionManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plugin.PluginCall

/** The schedule's plugin actions, called by name as a page of the main screen calls them. */
@RunWith(RobolectricTestRunner::class)
class SchedulePluginActionsTest {

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * Calls the action with empty parameters and parses the answer once the callback has set it.
     */
    private fun call(activity: android.app.Activity, name: String): JSONObject {
        var answer: String? = null
        HybridActionManager.getInstance().runPluginAction(name, PluginCall(activity, null), JSONObject()) { answer = it }
        waitUntil { answer != null }
        return JSONObject(answer!!)
    }

    @Test
    fun wakeupIdAndExportInfoDescribeTheShownTable() {
        val activity = AppStart.launchLauncher()
        val db = AppDatabase.getDatabase(activity)
        runBlocking {
            // Gives table 1 the tid that the id action must then report.
            db.tableDao().updateTable(db.tableDao().getTableById(1)!!.copy(tid = "t-77"))
            db.courseDao().insertCourse(CourseBaseBean(1, "概率论", "#ffb74d", 1),
                listOf(CourseDetailBean(1, 4, "E5", "孙", 5, 2, 1, 12, 0, 1)))
        }
        val id = call(activity, "wakeup_getWakeupId")
        assertEquals("t-77", id.getString("id"))
        assertEquals(1, id.getInt("currentWeek"))

        // The answer's "result" is itself a JSON string, so it is parsed a second time.
        val info = JSONObject(call(activity, "wakeup_getExportScheduleInfo").getString("result"))
        assertEquals(1, info.getJSONObject("table").getInt("id"))
        val courses = info.getJSONArray("courseList")
        // Only the presence of the inserted course is checked, not its place in the list.
        assertTrue((0 until courses.length()).any { courses.getJSONObject(it).getString("courseName") == "概率论" })
        assertTrue(info.getJSONArray("timeList").length() > 0)
    }
}
