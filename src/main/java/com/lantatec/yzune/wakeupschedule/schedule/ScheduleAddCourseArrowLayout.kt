/*
 * FrameLayout that inflates its arrow layout as its own child during construction. @JvmOverloads
 * generates the two-argument constructor that XML inflation calls.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.lantatec.yzune.wakeupschedule.R

class ScheduleAddCourseArrowLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private fun initView() {
        // Passing this as the root attaches the inflated views directly to this layout.
        View.inflate(context, R.layout.layout_arrow_add_course, this)
    }

    init {
        initView()
    }
}
