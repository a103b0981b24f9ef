/*
 * Checks LazyLoadBaseFragment's callbacks. A counting tab is added to the schedule activity's tab
 * container under the calendar tag, and switching tabs must call lazyLoad once on first showing,
 * then onInvisible and onVisible on each later change.
 */
package com.lantatec.yzune.wakeupschedule

import androidx.lifecycle.Lifecycle
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LazyLoadBaseFragmentTest {

    class CountingTab : LazyLoadBaseFragment() {
        val events = mutableListOf<String>()
        override fun lazyLoad() { events += "load" }
        override fun onVisible() { events += "visible" }
        override fun onInvisible() { events += "invisible" }
    }

    @Test
    fun aTabLoadsOnItsFirstShowingAndIsToldWhenItIsHiddenAndShownAgain() {
        val activity = AppStart.launchLauncher() as ScheduleActivity
        val tab = CountingTab()
        // Added hidden and capped at STARTED, so nothing has fired before the first switchTab.
        activity.supportFragmentManager.beginTransaction()
            .add(R.id.tab_container, tab, ScheduleActivity.TAB_CALENDAR).hide(tab)
            .setMaxLifecycle(tab, Lifecycle.State.STARTED).commitNow()
        assertEquals(emptyList<String>(), tab.events)

        activity.switchTab(ScheduleActivity.TAB_CALENDAR)
        activity.switchTab(ScheduleActivity.TAB_SCHEDULE)
        activity.switchTab(ScheduleActivity.TAB_CALENDAR)

        // Showing the tab twice gives one load and two visible events: the first showing loads and
        // becomes visible, hiding gives invisible, and showing again gives visible only.
        assertEquals(listOf("load", "visible", "invisible", "visible"), tab.events)
    }
}
