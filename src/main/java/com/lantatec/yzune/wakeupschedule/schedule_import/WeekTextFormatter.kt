package com.lantatec.yzune.wakeupschedule.schedule_import

import android.content.Context
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.schedule_import.bean.WeekBean

/** Writes a set of weeks as short ranges: "第1-8周, 第10-16周(双周)". */
object WeekTextFormatter {
    fun format(context: Context, weeks: List<Int>): String {
        // Duplicates and order do not matter: [3, 1, 2, 2] reads as weeks 1-3. An empty list gives
        // an empty string.
        val sorted = weeks.distinct().sorted()
        val parts = mutableListOf<String>()
        var i = 0
        while (i < sorted.size) {
            var j = i
            // Consecutive weeks are grouped first, so 1,2,3,5,7 gives 1-3 and then the odd run
            // 5-7.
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

    /**
     * Groups sorted weeks into the fewest rows a course detail stores: a run of weeks in steps of
     * one (type 0), or in steps of two on odd (1) or even (2) weeks; a single week is type 0.
     */
    fun toWeekBeans(sortedWeeks: MutableList<Int>): List<WeekBean> {
        // Expects the list sorted and without duplicates, as the caller does with
        // distinct().sorted().
        val beans = mutableListOf<WeekBean>()
        var i = 0
        while (i < sortedWeeks.size) {
            var j = i
            while (j + 1 < sortedWeeks.size && sortedWeeks[j + 1] == sortedWeeks[j] + 1) j++
            if (j == i) {
                while (j + 1 < sortedWeeks.size && sortedWeeks[j + 1] == sortedWeeks[j] + 2) j++
            }
            // When j > i, index i + 1 exists; a first step of one means a plain run. For example,
            // [2,4,6,7] gives (2,6,2), then (7,7,0).
            val type = if (j == i || sortedWeeks[i + 1] == sortedWeeks[i] + 1) 0 else if (sortedWeeks[i] % 2 == 1) 1 else 2
            beans += WeekBean(sortedWeeks[i], sortedWeeks[j], type)
            i = j + 1
        }
        return beans
    }
}
