/*
 * Places the app's home-screen widget providers through Robolectric's AppWidgetManager shadow and
 * reads the texts of the views they produce. Courses are inserted for today and tomorrow by day of
 * week, always at periods 3-4, which the widgets show as 09:50-11:30. A list widget's rows are
 * built through TodayModernService's view factory, as a widget host would ask for them. The last
 * test adds a course through the real course form and waits for a widget that is already placed to
 * show it.
 */
package com.lantatec.yzune.wakeupschedule.today_appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.content.Intent
import android.net.Uri
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.course_add.AddCalendarOrCourseActivity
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
import org.threeten.bp.LocalDate

/** The home-screen widgets, placed through the widget host as a launcher places them. */
@RunWith(RobolectricTestRunner::class)
class TodayAppWidgetTest {

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * dayOfWeek.value runs 1..7; the courses take it as their day, and tomorrow wraps from 7 to 1.
     */
    private val today = LocalDate.now().dayOfWeek.value
    private val tomorrow = LocalDate.now().plusDays(1).dayOfWeek.value

    private fun addCourse(activity: android.app.Activity, id: Int, name: String, day: Int, room: String) = runBlocking {
        // Every course sits on start period 3 with step 2, weeks 1..20 and type 0.
        AppDatabase.getDatabase(activity).courseDao().insertCourse(CourseBaseBean(id, name, "#4db6ac", 1),
            listOf(CourseDetailBean(id, day, room, "", 3, 2, 1, 20, 0, 1)))
    }

    private fun place(provider: Class<out AppWidgetProvider>, layout: Int): View {
        val manager = shadowOf(AppWidgetManager.getInstance(androidx.test.core.app.ApplicationProvider.getApplicationContext()))
        // The shadow creates a widget id for the provider and layout and returns that widget's
        // view; the tests then poll the same view for the provider's later updates.
        val id = manager.createWidget(provider, layout)
        return manager.getViewFor(id)
    }

    private fun texts(view: View): List<String> = AppStart.visibleTexts(view)

    @Test
    fun twoDayWidgetShowsTodayAndTomorrow() {
        val activity = AppStart.launchLauncher()
        addCourse(activity, 1, "线性代数", today, "A101")
        addCourse(activity, 2, "大学英语", tomorrow, "B202")
        val view = place(TodayAndNextDayAppWidget::class.java, R.layout.today_course_app_widget_1)
        // Waiting for tomorrow's course ensures that both days have been drawn.
        waitUntil { texts(view).contains("大学英语") }
        val shown = texts(view)
        assertTrue(shown.toString(), shown.containsAll(listOf("线性代数", "A101", "09:50-11:30", "大学英语", "B202")))
        // Today's course must come before tomorrow's in the view's text order.
        assertTrue(shown.indexOf("线性代数") < shown.indexOf("大学英语"))
        assertFalse(shown.contains("今天没有课"))
    }

    @Test
    fun listWidgetsShowTodaysCoursesAndAnEmptyDayTheEmptyText() {
        val activity = AppStart.launchLauncher()
        val empty = place(TodayListAppWidget::class.java, R.layout.today_course_app_widget_list)
        // The widget's first text is its header, which holds 月 once the update has run.
        waitUntil { texts(empty).firstOrNull()?.contains("月") == true }
        assertTrue(texts(empty).contains("今天没有课"))
        // With no course inserted yet, the factory yields no rows for data "1,0".
        assertTrue(rows("1,0").isEmpty())

        addCourse(activity, 1, "线性代数", today, "A101")
        addCourse(activity, 2, "大学英语", tomorrow, "B202")
        // Each list provider is placed and waited on in turn, so each one's update has run before
        // the rows are read.
        for (provider in listOf(TodayListAppWidget::class.java, TodayListAppWidgetMIUI::class.java, TodayModernAppWidgetMIUI::class.java)) {
            val view = place(provider, R.layout.today_course_app_widget_list)
            waitUntil { texts(view).firstOrNull()?.contains("月") == true }
        }
        // the lists' rows, as the widgets' TodayModernService gives them: the compact style leaves the room out
        assertEquals(listOf("09:50-11:30", "线性代数"), rows("1,0"))
        assertEquals(listOf("09:50-11:30", "线性代数", "A101"), rows("0,0"))
    }

    @Test
    fun aCourseAddedInTheAppReachesThePlacedWidget() {
        val schedule = AppStart.launchLauncher() as ScheduleActivity
        val manager = AppWidgetManager.getInstance(schedule)
        // the system lists the app's providers (its manifest's) for the calling user (profile null)
        shadowOf(manager).addInstalledProvidersForProfile(null, AppWidgetProviderInfo().apply {
            provider = ComponentName(schedule, TodayAndNextDayAppWidget::class.java)
        })
        val view = place(TodayAndNextDayAppWidget::class.java, R.layout.today_course_app_widget_1)
        waitUntil { texts(view).contains("今天没有课") }

        // the course form, opened from the grid for today's periods 3-4
        schedule.scheduleFragment!!.startAddCourseActivity {
            putExtra("day", today); putExtra("startNode", 3); putExtra("endNode", 4)
        }
        val form = Robolectric.buildActivity(AddCalendarOrCourseActivity::class.java,
            shadowOf(schedule).nextStartedActivityForResult.intent).setup().get()
        waitUntil { form.findViewById<View>(R.id.et_name)?.isShown == true }
        form.findViewById<EditText>(R.id.et_name).setText("概率论")
        form.findViewById<EditText>(R.id.et_room).setText("C303")
        form.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { form.isFinishing }
        // The test makes no widget update call of its own, so the placed widget can only change
        // through the app after the save.
        waitUntil { texts(view).contains("概率论") }
        assertTrue(texts(view).containsAll(listOf("C303", "09:50-11:30")))
        assertFalse(texts(view).contains("今天没有课"))
    }

    /** The rows TodayModernService gives a list widget whose intent data is "today:[data]". */
    private fun rows(data: String): List<String> {
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        // The factory comes from a set-up TodayModernService, and the intent data is "today:"
        // followed by the data string.
        val factory = Robolectric.setupService(TodayModernService::class.java).onGetViewFactory(Intent().setData(Uri.parse("today:$data")))
        factory.onCreate()
        // the host asks for the data on a binder thread, off the main thread
        java.util.concurrent.Executors.newSingleThreadExecutor().submit { factory.onDataSetChanged() }.get()
        // Each row's RemoteViews is applied into a new FrameLayout to inflate it, and the texts of
        // all rows are joined in row order.
        return (0 until factory.count).flatMap { texts(factory.getViewAt(it).apply(context, FrameLayout(context))) }
    }

}
