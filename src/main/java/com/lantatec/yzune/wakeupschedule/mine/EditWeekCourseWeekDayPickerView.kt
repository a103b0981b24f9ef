/*
 * Offers a choice among seven weekday labels and reports the pick to the listener as a number from
 * 1 to 7, which is the wheel's zero-based index plus one.
 */
package com.lantatec.yzune.wakeupschedule.mine

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView

class EditWeekCourseWeekDayPickerView(
    context: Context,
    defaultValue: Int,
    private var listener: Listener?
) : FrameLayout(context) {

    private val ivClose by lazyFindView<ImageView>(R.id.iv_close)
    private val btnConfirm by lazyFindView<TextView>(R.id.btn_confirm)
    private val npDay by lazyFindView<NumberPickerView>(R.id.np_day)

    interface Listener {
        fun onValueSelected(value: Int)
        fun onClose()
    }

    init {
        inflate(context, R.layout.widget_edit_week_course_day_picker, this)

        val daysArray = arrayOf("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日")
        npDay.refreshByNewDisplayedValues(daysArray)
        // A defaultValue outside 1 to 7 is clamped first: 9 becomes 7, which selects index 6, the
        // last label.
        npDay.value = defaultValue.coerceIn(1, 7) - 1

        ivClose.setOnClickListener {
            listener?.onClose()
        }
        btnConfirm.setOnClickListener {
            // The listener is nullable, so a tap with no listener does nothing.
            listener?.onValueSelected(npDay.value + 1)
        }
    }
}
