/*
 * Add-course button layout. It inflates its content and becomes clickable. When hosted by
 * ScheduleActivity, it draws a CourseBackgroundDrawable built from the activity's
 * ScheduleViewModel. If that throws, it falls back to a static drawable.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.activity.viewModels

import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.widget.CourseBackgroundDrawable

class ScheduleAddCourseItemLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private fun initView() {
        View.inflate(context, R.layout.layout_btn_add_course, this)
    }

    init {
        initView()
        isClickable = true
        try {
            // Under any other context no background is set here, so the layout keeps whatever its
            // attributes give it.
            if (context is ScheduleActivity) {
                // The lazy viewModels delegate returns the activity-scoped instance and is
                // resolved when read on the next line, inside the try.
                val viewModel: ScheduleViewModel by (context).viewModels()
                background = CourseBackgroundDrawable(viewModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The static resource is applied only when creating or applying the drawable threw.
            setBackgroundResource(R.drawable.ic_btn_course_add)
        }
    }
}
