package com.lantatec.yzune.wakeupschedule.schedule_import

import android.content.Context
import com.lantatec.yzune.wakeupschedule.R

/** Writes a set of weeks as short ranges: "第1-8周, 第10-16周(双周)". */
object WeekTextFormatter {
    fun format(context: Context, weeks: List<Int>): String {
        val sorted = weeks.distinct().sorted()
        val parts = mutableListOf<String>()
        var i = 0
        while (i < sorted.size) {
            var j = i
            while (j + 1 < sorted.size && sorted[j + 1] == sorted[j] + 1) j++
            if (j == i) {
                // no next week: an odd or even run when the following weeks go in steps of two
                while (j + 1 < sorted.size && sorted[j + 1] == sorted[j] + 2) j++
                parts += when {
                    j == i -> context.getString(R.string.week_format_single, sorted[i])
                    sorted[i] % 2 == 1 -> context.getString(R.string.week_format_odd, sorted[i], sorted[j])
                    else -> context.getString(R.string.week_format_even, sorted[i], sorted[j])
                }
            } else {
                parts += context.getString(R.string.week_format_every, sorted[i], sorted[j])
            }
            i = j + 1
        }
        return parts.joinToString(", ")
    }
}
