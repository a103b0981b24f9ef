/*
 * Date checks against the device's default time zone, done with Calendar.
 */
package com.lantatec.yzune.wakeupschedule.utils

import java.util.Calendar

object DateUtils {
    /** Whether [millis] falls on today's date (local time). */
    fun isToday(millis: Long): Boolean {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = millis }
        // Compares year and day of year, so 23:59 and 00:01 the next day differ.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
    }
}
