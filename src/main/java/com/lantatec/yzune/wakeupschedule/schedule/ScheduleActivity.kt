package com.lantatec.yzune.wakeupschedule.schedule

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import banner.BannerDisplayState
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lantatec.yzune.wakeupschedule.aaa.learn.AssistantFragment
import com.lantatec.yzune.wakeupschedule.aaa.learn.StudyHomeFragment
import com.lantatec.yzune.wakeupschedule.aaa.calendar.ui.CalendarFragment
import androidx.lifecycle.Lifecycle
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.manage.HomeDialogHelper
import com.lantatec.yzune.wakeupschedule.schedule.home.HomeBannerController
import com.lantatec.yzune.wakeupschedule.utils.SpUtils

/**
 * The main screen and launcher: the bottom navigation over the course grid, the calendar, the study
 * page and the assistant. Each tab's fragment is made on its first visit and kept; a hidden tab is
 * held at STARTED so that only the shown one is resumed.
 */
class ScheduleActivity : AppCompatActivity() {

    private lateinit var bottomNavigation: BottomNavigationView
    private var currentTab: String? = null
    private val scheduleViewModel: ScheduleViewModel by viewModels()
    private lateinit var homeBanner: HomeBannerController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)
        bottomNavigation = findViewById(R.id.bottom_navigation)
        // The ad banner strip between the grid and the bottom navigation.
        homeBanner = HomeBannerController(this, BannerDisplayState())
        // The banner's view is added to the placeholder once per activity instance.
        findViewById<FrameLayout>(R.id.home_banner).addView(homeBanner.container)
        bottomNavigation.setOnItemSelectedListener { item ->
            showTab(TABS.first { it.second == item.itemId }.first)
            // Returning true marks the item as selected.
            true
        }
        // After re-creation the fragment manager restores the tab fragments, and showTab finds
        // them by tag, so they are not made again.
        currentTab = savedInstanceState?.getString(KEY_TAB)
        switchTab(currentTab ?: TAB_SCHEDULE)
        // The start-up dialogs one after another: the update dialog, then the operation popup of the banner config.
        if (savedInstanceState == null) HomeDialogHelper.initData(this) {}
    }

    override fun onStart() {
        super.onStart()
        // A banner load starts on every onStart and is cancelled in onStop, so no load runs while
        // the screen is hidden.
        homeBanner.requestLoad()
    }

    override fun onStop() {
        // The load is cancelled before super.onStop().
        homeBanner.cancelLoad()
        super.onStop()
    }

    override fun onDestroy() {
        // The banner is hidden before super.onDestroy().
        homeBanner.hide()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written after super so it goes into the same bundle.
        outState.putString(KEY_TAB, currentTab)
    }

    /** Shows the tab with this key ("schedule", "calendar", "study", "assistant"). */
    fun switchTab(key: String) {
        // An unknown key is ignored.
        val menuId = TABS.firstOrNull { it.first == key }?.second ?: return
        // Selecting an item that is already selected does not call the selection listener, so the
        // tab is shown directly.
        if (bottomNavigation.selectedItemId != menuId) {
            bottomNavigation.selectedItemId = menuId
        } else {
            showTab(key)
        }
    }

    private fun showTab(key: String) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        for ((tab, _) in TABS) {
            // Tabs never visited have no fragment yet and are skipped.
            val fragment = fm.findFragmentByTag(tab) ?: continue
            if (tab != key) {
                // Capped at STARTED, a hidden tab leaves onResume but keeps its view.
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
        }
        val target = fm.findFragmentByTag(key)
        if (target == null) {
            // On the first visit the fragment is added with no cap, so it goes on to RESUMED with
            // the activity.
            transaction.add(R.id.tab_container, createTab(key), key)
        } else {
            transaction.show(target).setMaxLifecycle(target, Lifecycle.State.RESUMED)
        }
        // commitNow makes the fragment findable by its tag as soon as this returns, for example
        // through scheduleFragment.
        transaction.commitNow()
        // Set after the commit; onSaveInstanceState stores it.
        currentTab = key
    }

    private fun createTab(key: String): Fragment = when (key) {
        TAB_SCHEDULE -> ScheduleFragment()
        TAB_STUDY -> StudyHomeFragment()
        TAB_ASSISTANT -> AssistantFragment()
        TAB_CALENDAR -> CalendarFragment()
        else -> Fragment()
    }

    /** The course grid tab, once it has been made. */
    val scheduleFragment: ScheduleFragment?
        get() = supportFragmentManager.findFragmentByTag(TAB_SCHEDULE) as? ScheduleFragment

    /** Shows the table with this id in the course grid (and the tabs that read the shown table). */
    fun refreshTable(id: Int) {
        // apply() updates the in-memory preferences at once, so refresh() reads the new id.
        SpUtils.getSp(this).edit().putInt(ScheduleViewModel.SHOW_TABLE_ID, id).apply()
        scheduleViewModel.refresh()
    }

    /** A result of an activity that a page of the study tab started goes back to that page. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passed on only when the study tab has been made.
        super.onActivityResult(requestCode, resultCode, data)
        (supportFragmentManager.findFragmentByTag(TAB_STUDY) as? StudyHomeFragment)?.onPageResult(requestCode, resultCode, data)
    }

    /** After a login the study page is loaded again, now for the signed-in user. */
    fun onLoggedIn() {
        (supportFragmentManager.findFragmentByTag(TAB_STUDY) as? StudyHomeFragment)?.reload()
    }

    /** Whether the bottom navigation is out of sight, so that a tab lays its content down to the bottom. */
    fun isBottomNavHidden(): Boolean = bottomNavigation.visibility != View.VISIBLE

    fun hasBottomNavigation(): Boolean = !isBottomNavHidden()

    /**
     * Zero while the navigation is hidden, and also before it has been laid out.
     */
    fun bottomNavigationHeight(): Int = if (isBottomNavHidden()) 0 else bottomNavigation.height

    companion object {
        const val TAB_SCHEDULE = "schedule"
        const val TAB_CALENDAR = "calendar"
        const val TAB_STUDY = "study"
        const val TAB_ASSISTANT = "assistant"
        private const val KEY_TAB = "current_tab"
        /**
         * Pairs each tab key with its menu item. Each key and each menu id must appear once, and
         * showTab walks this list.
         */
        private val TABS = listOf(
            TAB_SCHEDULE to R.id.tab_schedule,
            TAB_CALENDAR to R.id.tab_calendar,
            TAB_STUDY to R.id.tab_study,
            TAB_ASSISTANT to R.id.tab_assistant,
        )
    }
}
