/*
 * Shows a popup with one picker for a length value and reports the confirmed value to
 * CourseLengthListener. The values come either from a preset list of label and value pairs or from
 * a range of minutes built with a step. The picker index maps into valueList, and the starting
 * position is the entry nearest the given value.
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

import kotlin.math.abs

class EditTimeSettingCourseLenPickerView(
    context: Context,
    value: Int,
    title: String = "上课时长",
    minValue: Int = 10,
    maxValue: Int = 180,
    step: Int = 1,
    list: List<Pair<String, Int>>? = null,
    private var listener: CourseLengthListener?
) : FrameLayout(context) {

    private val tvTitle by lazyFindView<TextView>(R.id.tvTitle)
    private val ivClose by lazyFindView<ImageView>(R.id.ivClose)
    private val btnConfirm by lazyFindView<TextView>(R.id.btnConfirm)
    private val npValue by lazyFindView<NumberPickerView>(R.id.npDay)

    init {
        View.inflate(context, R.layout.view_edit_time_setting_course_len_picker, this)

        // When min is above max, min drops to max: min 200 and max 180 gives just 180.
        val realMinValue = minValue.coerceAtMost(maxValue)
        val realMaxValue = maxValue.coerceAtLeast(realMinValue)
        // A step of zero or less becomes 1, so the sequence always moves forward.
        val realStep = step.coerceAtLeast(1)
        // An empty preset list counts as none. Generation stops before passing max: min 10, max 25
        // and step 10 give 10 and 20.
        val displayList = list?.takeIf { it.isNotEmpty() }
        // Without a preset list, values run from min to max in steps
        val valueList = displayList?.map { it.second }
            ?: generateSequence(realMinValue) { current ->
                (current + realStep).takeIf { it <= realMaxValue }
            }.toList()

        tvTitle.text = title
        // Preset entries show their own labels, and generated values show a minutes suffix.
        npValue.refreshByNewDisplayedValues(
            if (displayList != null) {
                displayList.map { it.first }.toTypedArray()
            } else {
                valueList.map { "${it}分钟" }.toTypedArray()
            }
        )
        npValue.value = getSelectedIndex(valueList, value)

        ivClose.setOnClickListener {
            listener?.onClose()
        }

        btnConfirm.setOnClickListener {
            // The value comes from valueList, not from the displayed label. The index is capped at
            // the last entry.
            listener?.onLengthSelected(valueList[npValue.value.coerceAtMost(valueList.lastIndex)])
        }
    }

    // Index of the entry closest to the given value
    private fun getSelectedIndex(list: List<Int>, value: Int): Int {
        // valueList is never empty, since a preset list is only used when it has entries and a
        // generated one always holds realMinValue. So index 0 is always valid.
        var targetIndex = 0
        var minDiff = Int.MAX_VALUE
        list.forEachIndexed { i, item ->
            val diff = abs(item - value)
            // The strict less-than keeps the earlier entry on a tie: values 10 and 20 with a
            // target of 15 select index 0.
            if (diff < minDiff) {
                minDiff = diff
                targetIndex = i
            }
        }
        return targetIndex
    }

    interface CourseLengthListener {
        fun onLengthSelected(length: Int)

        fun onClose()
    }
}
