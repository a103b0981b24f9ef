package com.lantatec.yzune.wakeupschedule.bean

import android.content.Context

/**
 * The settings of one time table, kept in its own SharedPreferences file: whether every class
 * period lasts the same, and how many minutes.
 */
class TimeConfig(context: Context, val timeTableId: Int) {
    /**
     * Each time table has its own file: time table 1 reads "time_table1".
     */
    private val sp = context.getSharedPreferences("time_table$timeTableId", Context.MODE_PRIVATE)

    var sameCourseLen: Boolean
        get() = sp.getBoolean("sameCourseLen", true)
        set(value) = sp.edit().putBoolean("sameCourseLen", value).apply()

    /**
     * Minutes per class period; 45 until set.
     */
    var courseLen: Int
        get() = sp.getInt("courseLen", 45)
        set(value) = sp.edit().putInt("courseLen", value).apply()
}
