/*
 * Hosts a form for editing one calendar entry, which lives in a fragment tagged "edit_calendar". A
 * caller builds the launch intent with createIntent, and onCreate reads those same extras to build
 * the fragment. The back arrow, system back and save button all hand off to that fragment through
 * CourseFormCallback. The activity closes itself only when the id is invalid or no fragment is
 * found.
 */
package com.lantatec.yzune.wakeupschedule.course_add

import tracking.EventTracker as Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.ui.AddCalendarCourseFragment
import com.lantatec.yzune.wakeupschedule.base_view.BaseActivity
import com.lantatec.yzune.wakeupschedule.ext.CourseFormCallback
import com.lantatec.yzune.wakeupschedule.ext.EdgeToEdgeHost
import com.lantatec.yzune.wakeupschedule.ext.lazyFindActivityView
import toast.ToastUtils

class EditCalendarOrCourseActivity : BaseActivity(), EdgeToEdgeHost {
    private val rootView: View by lazyFindActivityView(R.id.root_view)
    private val backArrow: ImageView by lazyFindActivityView(R.id.iv_back_arrow)
    private val saveButton: TextView by lazyFindActivityView(R.id.tv_save)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_calendar_or_course)
        // Dark status-bar icons are used, to suit a light background.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        setupWindowInsets()

        backArrow.setOnClickListener { handleBack() }
        // Logs the event first, then forwards the save; if no fragment is found, nothing is saved.
        saveButton.setOnClickListener {
            Analytics.onEvent("KN6_003", "tab", "2")
            findCalendarFragment()?.onSaveRequested()
        }
        // System back takes the same path as the arrow, so both leave the decision to the
        // fragment.
        onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }

        // After recreation the fragment manager restores the tagged fragment, so this check keeps
        // its state from being replaced; the id check then runs only on first creation.
        if (supportFragmentManager.findFragmentByTag("edit_calendar") == null) {
            val calendarCourseId = intent.getIntExtra("extra_calendar_course_id", -1)
            // A missing extra gives -1, and any negative id shows a toast and closes the screen
            // before a fragment exists.
            if (calendarCourseId < 0) {
                ToastUtils.show("日程信息无效")
                finishWithTransition()
                return
            }
            // commitNow attaches the fragment at once, so findCalendarFragment can see it right
            // away. Missing int extras become 0, and a missing timestamp becomes the current time.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container_edit_calendar,
                    AddCalendarCourseFragment.newInstance(
                        timestamp = intent.getLongExtra("extra_timestamp", System.currentTimeMillis()),
                        tableId = intent.getIntExtra("tableId", 0),
                        maxWeek = intent.getIntExtra("maxWeek", 0),
                        nodes = intent.getIntExtra("nodes", 0),
                        startTime = intent.getStringExtra("extra_start_time"),
                        endTime = intent.getStringExtra("extra_end_time"),
                        courseId = calendarCourseId
                    ),
                    "edit_calendar"
                )
                .commitNow()
        }
    }

    // Pads the root for the system bars and the keyboard, then consumes the insets
    private fun setupWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            // The bottom takes the larger of the navigation bar and the keyboard: with 48 and 800
            // it pads 800, and with the keyboard hidden (0) it pads 48.
            view.updatePadding(
                left = systemBars.left,
                top = systemBars.top,
                right = systemBars.right,
                bottom = maxOf(systemBars.bottom, ime.bottom)
            )
            // Consuming the insets stops child views from applying the same padding a second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun handleBack() {
        val calendarFragment = findCalendarFragment()
        // When the fragment exists, it alone decides whether the screen closes.
        if (calendarFragment != null) {
            calendarFragment.onBackPressedFromDialog()
        } else {
            finishWithTransition()
        }
    }

    fun finishWithTransition() {
        finish()
        // Applied right after finish, so this screen fades out and nothing animates in.
        overridePendingTransition(R.anim.no_anim, R.anim.fade_out)
    }

    fun findCalendarFragment(): CourseFormCallback? {
        // The safe cast returns null when the tag is absent or the fragment does not implement
        // CourseFormCallback.
        return supportFragmentManager.findFragmentByTag("edit_calendar") as? CourseFormCallback
    }

    companion object {
        fun createIntent(
            context: Context,
            tableId: Int,
            maxWeek: Int,
            nodes: Int,
            timestamp: Long,
            startTime: String?,
            endTime: String?,
            calendarCourseId: Int
        ): Intent {
            return Intent(context, EditCalendarOrCourseActivity::class.java).apply {
                putExtra("tableId", tableId)
                putExtra("maxWeek", maxWeek)
                putExtra("nodes", nodes)
                putExtra("extra_timestamp", timestamp)
                // Null times are left out, so the activity reads them back as null.
                if (startTime != null) {
                    putExtra("extra_start_time", startTime)
                }
                if (endTime != null) {
                    putExtra("extra_end_time", endTime)
                }
                // A negative id makes the activity close as soon as it starts.
                putExtra("extra_calendar_course_id", calendarCourseId)
            }
        }
    }
}
