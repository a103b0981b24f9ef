/*
 * Runs the school import flow end to end. The main screen starts SchoolListActivity for a result
 * and the one school served by the Backend rule is picked. LoginWebActivity then opens that
 * school's login page in its ParserFragment web view, and pressing import loads the school's
 * parser script into the page. The script is not executed, so each test dispatches the parseResult
 * action itself. A success must finish both screens with RESULT_OK, create a table named after the
 * school holding its courses, and let the grid show them. Failed or empty answers must keep the
 * login screen open, set the guide banner's state and add no table.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.schedule_import.v2.ImportGuideBanner
import com.lantatec.yzune.wakeupschedule.schedule_import.v2.ImportGuideState
import com.lantatec.yzune.wakeupschedule.schedule_import.v2.ParserFragment
import com.lantatec.yzune.wakeupschedule.waitUntil
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Importing a timetable from the test school of the backend stand-in. The school list is started
 * for a result as its callers (the calendar's empty state, ImportFromEasRouter) start it; the
 * school's parser script does not run here (no JS), so its answer is sent as the page sends it.
 */
@RunWith(RobolectricTestRunner::class)
class SchoolImportTest {
    @get:Rule
    val backend = Backend()

    @Before
    fun setUp() {
        // The database is reset before the school and its timetable are registered, and again in
        // tearDown, so table counts start from the same state.
        TestDatabase.reset()
        backend.server.addTestSchool("测试大学")
        backend.server.setTestTimetable(listOf(
            mapOf("name" to "高等数学", "day" to 2, "start" to 1, "end" to 2, "weeks" to "1,2,3,4,5,6,7,8", "room" to "A101", "teacher" to "张"),
            mapOf("name" to "大学英语", "day" to 4, "start" to 3, "end" to 4, "weeks" to "1,3,5,7", "room" to "B2", "teacher" to "Lee")
        ))
    }

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * Holds what openLogin builds; loginIntent is kept because receiveResult must get the same
     * intent the list used to start the login screen.
     */
    private class Screens(val list: SchoolListActivity, val loginIntent: Intent, val login: LoginWebActivity)

    private fun openLogin(main: ScheduleActivity): Screens {
        main.startActivityForResult(Intent(main, SchoolListActivity::class.java), 7)
        // Robolectric only records activity starts, so the list screen is built by hand from the
        // recorded intent, and the login screen likewise below.
        val list = Robolectric.buildActivity(SchoolListActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent)
            .setup().get()
        val listView = list.findViewById<ListView>(R.id.school_list)
        // The school list loads asynchronously and must hold exactly the school added in setUp
        // before its row can be clicked.
        waitUntil { listView.adapter.count == 1 }
        assertEquals("测试大学", listView.adapter.getItem(0))
        // Clicking row 0 makes the list start the login screen for a result, which is read from
        // the list's shadow next.
        listView.performItemClick(null, 0, 0)
        val loginIntent = shadowOf(list).nextStartedActivityForResult.intent
        return Screens(list, loginIntent, Robolectric.buildActivity(LoginWebActivity::class.java, loginIntent).setup().get())
    }

    private fun parser(login: LoginWebActivity) =
        login.supportFragmentManager.findFragmentById(R.id.fragment_container) as ParserFragment

    /** Presses "import": the school's parser script is fetched and run on the page. */
    private fun runParser(login: LoginWebActivity) {
        login.findViewById<View>(R.id.btn_import).performClick()
        val web = parser(login).webView!!
        // The parser step counts as done once the web view's last evaluated JavaScript is exactly
        // the test school's parser script; the wait covers fetching it.
        waitUntil { shadowOf(web).lastEvaluatedJavascript == BackendServer.TEST_SCHOOL_PARSER }
    }

    /**
     * Builds one class-time entry in the shape the parser answers with: day, first and last
     * period, an explicit list of weeks, room and teacher.
     */
    private fun loc(day: Int, start: Int, end: Int, weeks: List<Int>, room: String, teacher: String) = JSONObject()
        .put("day", day).put("startNode", start).put("endNode", end).put("weeks", JSONArray(weeks)).put("room", room).put("teacher", teacher)

    @Test
    fun importTheTestSchoolsTimetableAsANewTableShownInTheGrid() {
        val main = AppStart.launchLauncher() as ScheduleActivity
        val screens = openLogin(main)
        val list = screens.list
        val login = screens.login
        val web = parser(login).webView!!
        // The login page must be the server's base URL followed by the test school's login path.
        assertEquals(backend.server.url() + "/school/test/login", shadowOf(web).lastLoadedUrl)
        runParser(login)

        // what the parser reads from the timetable page
        val classes = JSONArray()
            .put(JSONObject().put("classDefId", "1").put("courseName", "高等数学").put("classTimeLoc", JSONArray().put(loc(2, 1, 2, (1..8).toList(), "A101", "张"))))
            .put(JSONObject().put("classDefId", "2").put("courseName", "大学英语").put("classTimeLoc", JSONArray().put(loc(4, 3, 4, listOf(1, 3, 5, 7), "B2", "Lee"))))
        // errNo 0 with a dataArray of classes is the success answer.
        web.dispatchAction("parseResult", JSONObject().put("errNo", 0).put("errMsg", "").put("data", "").put("dataArray", classes), null)
        waitUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // The list is not handed the login's result by itself, so the result is passed to it by
        // hand. The list must then finish and return the new table id with extra_from_school_list
        // set.
        shadowOf(list).receiveResult(screens.loginIntent, Activity.RESULT_OK, shadowOf(login).resultIntent)
        assertTrue(list.isFinishing)
        val result = shadowOf(list).resultIntent
        assertTrue(result.getBooleanExtra("extra_from_school_list", false))
        val id = result.getIntExtra("id", -1)

        val db = AppDatabase.getDatabase(main)
        val table = runBlocking { db.tableDao().getTableById(id) }!!
        assertEquals("测试大学", table.tableName)
        val courses = runBlocking { db.courseDao().getCourseByTable(id) }
        // The type follows from the weeks: weeks 1..8 become type 0 and weeks 1,3,5,7 become type
        // 1.
        assertEquals(listOf("高等数学" to 0, "大学英语" to 1), courses.map { it.courseName to it.type })
        // Periods become a start and a step, so 1-2 is start 1, step 2 and 3-4 is start 3, step 2.
        // The week lists become the ranges 1..8 and 1..7.
        assertEquals(listOf(listOf(2, 1, 2, 1, 8), listOf(4, 3, 2, 1, 7)),
            courses.map { listOf(it.day, it.startNode, it.step, it.startWeek, it.endWeek) })

        // the caller shows the imported table
        val viewModel = ViewModelProvider(main)[ScheduleViewModel::class.java]
        // The caller's part is done by hand: switch the view model to the new table, then update
        // it. The wait ends when a cell of the new table is visible.
        viewModel.changeTable(id)
        viewModel.updateTable(id, true)
        waitUntil { AppStart.visibleTexts(main.window.decorView).contains("高等数学\n@A101") }
    }

    @Test
    fun aParseFailureShowsTheGuideBannerInItsState() {
        val main = AppStart.launchLauncher() as ScheduleActivity
        val login = openLogin(main).login
        // Counted before parsing, so the end can check that no failed answer created a table.
        val tablesBefore = runBlocking { AppDatabase.getDatabase(main).tableDao().getTableList() }.size
        runParser(login)
        val web = parser(login).webView!!
        val banner = login.findViewById<ImportGuideBanner>(R.id.import_guide_banner)
        val title = banner.findViewById<TextView>(R.id.import_guide_title)

        // the login page has no timetable
        web.dispatchAction("parseResult", JSONObject().put("errNo", 1).put("data", ""), null)
        // The banner shows at once on the dispatched answer, with no wait.
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(ImportGuideState.SCHEDULE_NOT_FOUND, banner.state)
        assertEquals(login.getString(R.string.import_v2_contract_guide_not_found_title), title.text.toString())
        // a parse error with its reason; an answer without classes counts as no timetable
        web.dispatchAction("parseResult", JSONObject().put("errNo", 3).put("errMsg", "表格格式无法识别").put("data", ""), null)
        assertEquals(ImportGuideState.PARSE_FAILED, banner.state)
        // errNo 3 maps to PARSE_FAILED, and its errMsg becomes the banner's description, read
        // after a click on the banner's header.
        banner.findViewById<View>(R.id.import_guide_header).performClick()
        assertEquals("表格格式无法识别", banner.findViewById<TextView>(R.id.import_guide_description).text.toString())
        web.dispatchAction("parseResult", JSONObject().put("errNo", 0).put("data", "").put("dataArray", JSONArray()), null)
        assertEquals(ImportGuideState.SCHEDULE_NOT_FOUND, banner.state)

        // After all three failed answers the login screen is still open and the table count is
        // unchanged.
        assertFalse(login.isFinishing)
        assertEquals(tablesBefore, runBlocking { AppDatabase.getDatabase(main).tableDao().getTableList() }.size)
    }
}
