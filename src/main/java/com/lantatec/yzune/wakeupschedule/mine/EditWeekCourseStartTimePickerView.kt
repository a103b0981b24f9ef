/*
 * Offers a start-section choice from 1 to totalNumber and reports the chosen 1-based section
 * number to the listener; the wheel's zero-based index is shifted by one when set and when read.
 */
package com.lantatec.yzune.wakeupschedule.mine

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView

class EditWeekCourseStartTimePickerView(
    context: Context,
    totalNumber: Int,
    sectionNumber: Int,
    private var listener: Listener?
) : FrameLayout(context) {

    private val ivClose by lazyFindView<ImageView>(R.id.iv_close)
    private val btnConfirm by lazyFindView<TextView>(R.id.btn_confirm)
    private val npStart by lazyFindView<NumberPickerView>(R.id.np_start)

    interface Listener {
        fun onValueSelected(value: Int)
        fun onClose()
    }

    init {
        inflate(context, R.layout.widget_edit_week_course_start_time_picker, this)

        // Builds at least one label, so the wheel is never empty, even for a zero or negative
        // total.
        val total = totalNumber.coerceAtLeast(1)
        val sections = Array(total) { "" }
        for (i in sections.indices) {
            sections[i] = "第${i + 1}节"
        }
        npStart.refreshByNewDisplayedValues(sections)
        // An out-of-range sectionNumber, such as 0 with a total of 12, is clamped to 1 and lands
        // on index 0.
        npStart.value = sectionNumber.coerceIn(1, total) - 1

        ivClose.setOnClickListener {
            listener?.onClose()
        }
        btnConfirm.setOnClickListener {
            listener?.onValueSelected(npStart.value + 1)
        }
    }
}
