/*
 * Offers an end-section choice over minNumber to maxNumber and reports the chosen section number
 * to the listener; the wheel works with zero-based indices, so values are shifted by the range
 * start both ways.
 */
package com.lantatec.yzune.wakeupschedule.mine

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView

class EditWeekCourseEndTimePickerView(
    context: Context,
    minNumber: Int,
    maxNumber: Int,
    sectionNumber: Int,
    private var listener: Listener?
) : FrameLayout(context) {

    private val ivClose by lazyFindView<ImageView>(R.id.iv_close)
    private val btnConfirm by lazyFindView<TextView>(R.id.btn_confirm)
    private val npEnd by lazyFindView<NumberPickerView>(R.id.np_end)

    interface Listener {
        fun onValueSelected(value: Int)
        fun onClose()
    }

    init {
        inflate(context, R.layout.widget_edit_week_course_end_time_picker, this)

        val t1 = minNumber.coerceAtLeast(1)
        // Keeps the range non-empty: with minNumber 3 and maxNumber 1, t1 and t2 are both 3 and
        // one label is built.
        val t2 = maxNumber.coerceAtLeast(t1)
        val sections = Array<String>(t2 - t1 + 1) { "" }
        val t1Copy = t1
        for(i in sections.indices) {
            sections[i] = "第${i + t1Copy}节"
        }
        npEnd.refreshByNewDisplayedValues(sections)
        // Clamped start index; minNumber 3, maxNumber 8 and sectionNumber 10 give index 5, the
        // last label.
        npEnd.value = sectionNumber.coerceIn(t1, t2) - t1

        ivClose.setOnClickListener {
            listener?.onClose()
        }
        btnConfirm.setOnClickListener {
            listener?.onValueSelected(npEnd.value + t1)
        }
    }
}
