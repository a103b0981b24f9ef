/*
 * Hosts two add forms, one for courses (tag "add_course") and one for calendar entries (tag
 * "add_calendar"), in one container, and switches between them by hiding and showing fragments so
 * each form keeps its input. createIntent packs the launch extras, onCreate picks the tab from
 * saved state or the intent, and getFragmentArgs normalises the table id and sizes before a
 * fragment is built. Save and back are handed to the visible fragment through CourseFormCallback,
 * and colour picks go only to the course form.
 */
package com.lantatec.yzune.wakeupschedule.course_add

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.ui.AddCalendarCourseFragment
import com.lantatec.yzune.wakeupschedule.base_view.BaseActivity
import com.lantatec.yzune.wakeupschedule.ext.CourseFormCallback
import com.lantatec.yzune.wakeupschedule.ext.EdgeToEdgeHost
import com.lantatec.yzune.wakeupschedule.ext.lazyFindActivityView
import com.lantatec.yzune.wakeupschedule.utils.getPrefs
import com.lantatec.yzune.wakeupschedule.widget.colorpicker.ColorPicker
import tracking.EventTracker as Analytics
import kotlin.math.max

class AddCalendarOrCourseActivity : BaseActivity(), EdgeToEdgeHost, ColorPicker.OnColorChangedListener {
    private val rootView: View by lazyFindActivityView(R.id.root_view)
    private val ivBack: ImageView by lazyFindActivityView(R.id.iv_back)
    private val tvTabCourse: TextView by lazyFindActivityView(R.id.tv_tab_course)
    private val tvTabCalendar: TextView by lazyFindActivityView(R.id.tv_tab_calendar)
    private val btnSave: TextView by lazyFindActivityView(R.id.btn_save)

    /**
     * 0 selects the course form and 1 the calendar form; getTabTag and createFragment treat any
     * other value as the course form, while updateTabStyles would highlight neither tab.
     */
    private var currentTab = 0

    companion object {
        /**
         * Null optional arguments are left out of the extras, so readers get their own defaults.
         * day, startNode and endNode reach the course form only because getFragmentArgs copies
         * every extra into its bundle.
         */
        fun createIntent(
            context: Context,
            tableId: Int,
            maxWeek: Int,
            nodes: Int,
            timestamp: Long,
            startTime: String?,
            endTime: String?,
            tab: Int,
            timeRangeStart: String?,
            timeRangeEnd: String?,
            day: Int?,
            startNode: Int?,
            endNode: Int?
        ): Intent {
            return Intent(context, AddCalendarOrCourseActivity::class.java).apply {
                putExtra("tableId", tableId)
                putExtra("maxWeek", maxWeek)
                putExtra("nodes", nodes)
                putExtra("extra_timestamp", timestamp)
                startTime?.let { putExtra("extra_start_time", it) }
                endTime?.let { putExtra("extra_end_time", it) }
                putExtra("extra_tab", tab)
                timeRangeStart?.let { putExtra("extra_time_range_start", it) }
                timeRangeEnd?.let { putExtra("extra_time_range_end", it) }
                day?.let { putExtra("day", it) }
                startNode?.let { putExtra("startNode", it) }
                endNode?.let { putExtra("endNode", it) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_calendar_or_course)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        setupWindowInsets()

        // Saved state wins over the intent, so after recreation the user stays on the tab they
        // switched to rather than the launch tab.
        currentTab = savedInstanceState?.getInt("state_tab") ?: intent.getIntExtra("extra_tab", 0)

        ivBack.setOnClickListener { handleBack() }
        tvTabCourse.setOnClickListener { setCurrentTab(0) }
        tvTabCalendar.setOnClickListener { setCurrentTab(1) }
        btnSave.setOnClickListener {
            val tab = currentTab
            Analytics.trackEvent("KN6_003", "tab", getTabStatValue(tab))
            // The event is tracked first; if the visible fragment is not a CourseFormCallback,
            // nothing is saved.
            getCurrentCallback()?.onSaveRequested()
        }

        // System back goes through the same handleBack as the toolbar arrow, so both paths behave
        // alike.
        onBackPressedDispatcher.addCallback(this) { handleBack() }
        // After recreation the fragment manager has already restored the tagged fragments, so this
        // finds and shows them instead of adding duplicates.
        switchFragment(currentTab)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("state_tab", currentTab)
    }

    /**
     * Only the course form receives colour changes, even when the calendar tab is visible.
     */
    override fun onColorChanged(color: Int, pickerIndex: Int) {
        (supportFragmentManager.findFragmentByTag("add_course") as? ColorPicker.OnColorChangedListener)
            ?.onColorChanged(color, pickerIndex)
    }

    private fun setCurrentTab(tab: Int) {
        // Ignoring a click on the current tab avoids an empty transaction and a duplicate tracking
        // event.
        if (tab == currentTab) {
            return
        }
        currentTab = tab
        switchFragment(tab)
    }

    // Hides the other tab's fragment and shows (or creates) the one for the given tab.
    private fun switchFragment(tab: Int) {
        // updateTabStyles reads currentTab, not the tab argument, so currentTab must already be
        // set, as setCurrentTab does.
        updateTabStyles()
        val targetTag = getTabTag(tab)
        supportFragmentManager.commit {
            listOf("add_course", "add_calendar").forEach { tag ->
                if (tag != targetTag) {
                    supportFragmentManager.findFragmentByTag(tag)?.let { hide(it) }
                }
            }
            val target = supportFragmentManager.findFragmentByTag(targetTag)
            // The first visit creates the fragment. Later switches only show it, so its view and
            // entered data survive.
            if (target == null) {
                add(R.id.fragment_container, createFragment(tab), targetTag)
            } else {
                show(target)
            }
        }
        // This also fires for the initial tab shown in onCreate, including after recreation.
        Analytics.trackEvent("JEN_022", "status", getTabStatValue(tab))
    }

    private fun updateTabStyles() {
        styleTab(tvTabCourse, currentTab == 0)
        styleTab(tvTabCalendar, currentTab == 1)
    }

    private fun styleTab(view: TextView, selected: Boolean) {
        // Resource id 0 clears the background of the unselected tab.
        view.setBackgroundResource(if (selected) R.drawable.bg_btn_my_course else 0)
        view.setTextColor(
            ContextCompat.getColor(
                this,
                if (selected) R.color.app_text_primary else R.color.app_text_secondary
            )
        )
        view.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
    }

    private fun handleBack() {
        val callback = getCurrentCallback()
        // The activity closes itself with the slide-out animation only when no visible form is a
        // CourseFormCallback; otherwise the form decides what back does.
        if (callback == null) {
            finish()
            overridePendingTransition(R.anim.course_add_slide_out, R.anim.anim_hold)
        } else {
            callback.onBackRequested()
        }
    }

    private fun createFragment(tab: Int): Fragment {
        val args = getFragmentArgs()
        return when (tab) {
            // The calendar form takes named values; tableId, maxWeek and nodes come from the
            // normalised bundle, so defaults such as 20 apply here too.
            1 -> AddCalendarCourseFragment.newInstance(
                timestamp = intent.getLongExtra("extra_timestamp", System.currentTimeMillis()),
                tableId = args.getInt("tableId"),
                maxWeek = args.getInt("maxWeek"),
                nodes = args.getInt("nodes"),
                startTime = intent.getStringExtra("extra_start_time"),
                endTime = intent.getStringExtra("extra_end_time"),
                timeRangeStart = intent.getStringExtra("extra_time_range_start"),
                timeRangeEnd = intent.getStringExtra("extra_time_range_end")
            )
            else -> AddCourseFragment.newInstance(args)
        }
    }

    // Copies the intent extras, replacing missing or non-positive sizes with defaults.
    private fun getFragmentArgs(): Bundle {
        // Example: tableId 0 falls back to the "show_table_id" preference, maxWeek -3 becomes 20,
        // and nodes 12 stays 12. Every other extra is carried over unchanged.
        return Bundle(intent.extras ?: Bundle()).apply {
            val inputTableId = intent.getIntExtra("tableId", 0)
            val resolvedTableId = if (inputTableId > 0) {
                inputTableId
            } else {
                this@AddCalendarOrCourseActivity.getPrefs().getInt("show_table_id", 1)
            }
            putInt("tableId", resolvedTableId)
            val inputMaxWeek = intent.getIntExtra("maxWeek", 0)
            putInt("maxWeek", if (inputMaxWeek > 0) inputMaxWeek else 20)
            val inputNodes = intent.getIntExtra("nodes", 0)
            putInt("nodes", if (inputNodes > 0) inputNodes else 20)
        }
    }

    private fun getTabTag(tab: Int): String {
        return when (tab) {
            1 -> "add_calendar"
            else -> "add_course"
        }
    }

    /**
     * The tracking value is "1" for the course form and "2" for the calendar form, with the same
     * fallback to the course form as getTabTag.
     */
    private fun getTabStatValue(tab: Int): String {
        return when (tab) {
            1 -> "2"
            else -> "1"
        }
    }

    private fun getCurrentCallback(): CourseFormCallback? {
        // The lookup follows currentTab, so save and back reach whichever form is selected.
        return supportFragmentManager.findFragmentByTag(getTabTag(currentTab)) as? CourseFormCallback
    }

    private fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            // The bottom padding takes the larger of the navigation bar and the keyboard, e.g. 48
            // and 800 give 800, which keeps the form above the keyboard. Returning CONSUMED stops
            // child views from applying the insets again.
            view.updatePadding(left = systemBars.left, top = systemBars.top, right = systemBars.right, bottom = max(systemBars.bottom, ime.bottom))
            WindowInsetsCompat.CONSUMED
        }
    }
}
