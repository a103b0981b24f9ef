/*
 * Shows a popup with a picker for the teaching week (1 to maxWeek) and one for the weekday, and
 * reports the pair to WeekDayPickerListener. The inputs and the reported values are 1-based, while
 * picker indices start at 0. One is taken off when setting the pickers and added back on confirm.
 */
package com.lantatec.yzune.wakeupschedule.mine

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView

class EditDayCourseWeekDayPickerView(
    context: Context,
    maxWeek: Int,
    week: Int,
    day: Int,
    private var listener: WeekDayPickerListener?
) : FrameLayout(context) {

    private val ivClose by lazyFindView<ImageView>(R.id.ivClose)
    private val btnConfirm by lazyFindView<TextView>(R.id.btnConfirm)
    private val npWeek by lazyFindView<NumberPickerView>(R.id.npWeek)
    private val npDay by lazyFindView<NumberPickerView>(R.id.npDay)

    /**
     * A maxWeek of zero or less still gives one week.
     */
    private val realMaxWeek = maxWeek.coerceAtLeast(1)

    init {
        View.inflate(context, R.layout.view_edit_day_course_week_day_picker, this)

        npWeek.refreshByNewDisplayedValues(
            (1..realMaxWeek).map { "第${it}周" }.toTypedArray()
        )
        // For example, week 25 with maxWeek 20 clamps to index 19, which shows 第20周.
        npWeek.value = week.coerceIn(1, realMaxWeek) - 1

        npDay.refreshByNewDisplayedValues(
            arrayOf("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日")
        )
        npDay.value = day.coerceIn(1, 7) - 1

        ivClose.setOnClickListener {
            listener?.onClose()
        }

        btnConfirm.setOnClickListener {
            // Day 1 is Monday and 7 is Sunday, matching the label order.
            listener?.onWeekDaySelected(npWeek.value + 1, npDay.value + 1)
        }
    }

    interface WeekDayPickerListener {
        fun onWeekDaySelected(week: Int, day: Int)

        fun onClose()
    }
}
