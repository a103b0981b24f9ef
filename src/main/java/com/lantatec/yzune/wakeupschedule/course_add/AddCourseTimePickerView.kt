/*
 * A picker for a weekday and a start/end node range, built from three NumberPickerViews whose
 * zero-based positions stand for one-based day and node numbers. The init block inflates the
 * layout, fills the node labels, places the pickers from selectedTime, and wires listeners that
 * pull the end node back to the start. Confirm reports one-based values to the listener, and close
 * only notifies it.
 */
package com.lantatec.yzune.wakeupschedule.course_add

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.bean.TimeBean
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView
import util.MathUtils

class AddCourseTimePickerView(
    context: Context,
    maxNodeArg: Int,
    selectedTime: TimeBean,
    private var listener: OnTimeSelectedListener?
) : FrameLayout(context) {

    interface OnTimeSelectedListener {
        fun onTimeSelected(day: Int, startNode: Int, endNode: Int)
        fun onClose()
    }

    private val ivClose: ImageView by lazyFindView(R.id.iv_close)
    private val btnConfirm: TextView by lazyFindView(R.id.btn_confirm)
    private val npDay: NumberPickerView by lazyFindView(R.id.np_day)
    private val npStart: NumberPickerView by lazyFindView(R.id.np_start)
    private val npEnd: NumberPickerView by lazyFindView(R.id.np_end)
    /**
     * Passed through MathUtils.atLeast with floor 1, so the node label array is built from a size
     * of at least 1 even when maxNodeArg is 0 or negative.
     */
    private val safeMaxNode = MathUtils.atLeast(maxNodeArg, 1)

    init {
        View.inflate(context, R.layout.view_add_course_time_picker, this)

        val initialDay = MathUtils.clamp(selectedTime.day, 1, 7)
        val initialStart = MathUtils.clamp(selectedTime.startNode, 1, safeMaxNode)
        // The lower bound for the end is the start, so stored start 5 and end 3 open as 5 to 5.
        val initialEnd = MathUtils.clamp(selectedTime.endNode, initialStart, safeMaxNode)
        // Picker index i shows the label for node i + 1.
        val nodeValues = Array(safeMaxNode) { index -> context.getString(R.string.node_n, index + 1) }

        npDay.refreshByNewDisplayedValues(resources.getStringArray(R.array.array_course_day_short))
        npStart.refreshByNewDisplayedValues(nodeValues)
        npEnd.refreshByNewDisplayedValues(nodeValues)
        // Subtracting 1 turns one-based day and node numbers into picker positions.
        npDay.value = initialDay - 1
        npStart.value = initialStart - 1
        npEnd.value = initialEnd - 1

        // Keep the end node from falling before the start node.
        npStart.setOnValueChangedListener { _, _, newValue ->
            if (npEnd.value < newValue) {
                npEnd.smoothScrollToValue(newValue, false)
            }
        }
        // If the end is scrolled below the start, it snaps back to the start.
        npEnd.setOnValueChangedListener { _, _, newValue ->
            if (newValue < npStart.value) {
                npEnd.smoothScrollToValue(npStart.value, false)
            }
        }

        ivClose.setOnClickListener { listener?.onClose() }
        btnConfirm.setOnClickListener {
            val start = npStart.value + 1
            // The reported end is kept from falling below the start even if the pickers disagree;
            // start 4 with end 2 reports 4 to 4.
            val end = MathUtils.atLeast(npEnd.value + 1, start)
            listener?.onTimeSelected(npDay.value + 1, start, end)
        }
    }
}
