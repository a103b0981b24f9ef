package com.lantatec.yzune.wakeupschedule.course_add

import android.app.Activity
import android.app.AlertDialog
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.bean.TimeBean

/**
 * Picks the day and the first and last class period of a course slot: three wheels (day, start,
 * end); the end is kept at or after the start.
 */
class CustomTimeDialog {
    fun show(activity: Activity, maxNodes: Int, time: TimeBean, onSelected: (day: Int, startNode: Int, endNode: Int) -> Unit) {
        val nodes = maxOf(1, maxNodes)
        val day = NumberPicker(activity).apply {
            minValue = 1; maxValue = 7
            displayedValues = activity.resources.getStringArray(R.array.course_add_weekdays)
            value = time.day.coerceIn(1, 7)
        }
        val start = NumberPicker(activity).apply { minValue = 1; maxValue = nodes; value = time.startNode.coerceIn(1, nodes) }
        val end = NumberPicker(activity).apply { minValue = 1; maxValue = nodes; value = time.endNode.coerceIn(1, nodes) }
        start.setOnValueChangedListener { _, _, v -> if (end.value < v) end.value = v }
        end.setOnValueChangedListener { _, _, v -> if (start.value > v) start.value = v }
        val row = LinearLayout(activity).apply {
            listOf(day, start, end).forEach { addView(it, LinearLayout.LayoutParams(0, -2, 1f)) }
        }
        AlertDialog.Builder(activity)
            .setView(row)
            .setPositiveButton(android.R.string.ok) { _, _ -> onSelected(day.value, start.value, maxOf(start.value, end.value)) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
