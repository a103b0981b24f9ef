package com.lantatec.yzune.wakeupschedule.bean

import android.content.Context
import java.util.Calendar

/**
 * The settings of one course table, kept in its own SharedPreferences file: the first day of
 * week 1 ("yyyy-M-d", by default this week's Monday), the number of weeks and of class periods a day.
 */
class TableConfig(context: Context, val tableId: Int) {
    /**
     * Each table has its own file: table 3 reads "table3".
     */
    private val sp = context.getSharedPreferences("table$tableId", Context.MODE_PRIVATE)

    /**
     * A read with no stored date writes this week's Monday, so later reads keep the same start.
     */
    var startDate: String
        get() = sp.getString(KEY_START_DATE, null) ?: thisMonday().also { startDate = it }
        set(value) = sp.edit().putString(KEY_START_DATE, value).apply()

    var maxWeek: Int
        get() = sp.getInt(KEY_MAX_WEEK, 20)
        set(value) = sp.edit().putInt(KEY_MAX_WEEK, value).apply()

    var nodes: Int
        get() = sp.getInt(KEY_NODES, 12)
        set(value) = sp.edit().putInt(KEY_NODES, value).apply()

    companion object {
        private const val KEY_START_DATE = "startDate"
        private const val KEY_MAX_WEEK = "maxWeek"
        private const val KEY_NODES = "nodes"

        /** Monday of the current week, so that a new table starts in week 1. */
        private fun thisMonday(): String {
            val c = Calendar.getInstance()
            // DAY_OF_WEEK runs 1 Sunday .. 7 Saturday; (d + 5) % 7 is the days since Monday.
            // Monday 2 gives 0, Sunday 1 gives 6.
            c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7))
            // MONTH counts from 0, hence +1. The parts aren't zero-padded: March 4 gives "-3-4".
            return "${c.get(Calendar.YEAR)}-${c.get(Calendar.MONTH) + 1}-${c.get(Calendar.DAY_OF_MONTH)}"
        }
    }
}
