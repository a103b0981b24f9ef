/*
 * Launches the launcher activity under Robolectric and checks the main screen. BaseApplication
 * must hold the application context and this activity as its top activity. The bottom bar must
 * show its four tab labels with the schedule tab selected. Switching tabs must leave one tab
 * fragment shown and the others hidden, each fragment being found by its tag.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleActivityTest {

    @Test
    fun launcherStartsTheMainScreenWithItsBottomTabs() {
        val activity = AppStart.launchLauncher() as ScheduleActivity

        assertSame(ApplicationProvider.getApplicationContext<BaseApplication>(), BaseApplication.getContext())
        assertSame(activity, BaseApplication.getTopActivity())
        val texts = AppStart.visibleTexts(activity.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("课表", "日历", "学习", "助手")))
        assertEquals(R.id.tab_schedule, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        assertTrue(activity.hasBottomNavigation())
    }

    @Test
    fun switchTabShowsOneTabAndKeepsTheOthersHidden() {
        val activity = AppStart.launchLauncher() as ScheduleActivity

        // Going to the calendar tab and back leaves both fragments added, so the checks below see
        // the calendar one hidden and the schedule one shown.
        activity.switchTab("calendar")
        activity.switchTab("schedule")

        val fm = activity.supportFragmentManager
        assertTrue(fm.findFragmentByTag("calendar")!!.isHidden)
        assertTrue(!fm.findFragmentByTag("schedule")!!.isHidden)
        assertEquals(R.id.tab_schedule, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        // With the bar set to GONE, bottomNavigationHeight reports 0, so the height counts only a
        // shown bar.
        activity.findViewById<View>(R.id.bottom_navigation).visibility = View.GONE
        assertEquals(0, activity.bottomNavigationHeight())
    }
}
