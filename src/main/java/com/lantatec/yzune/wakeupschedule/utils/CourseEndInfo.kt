/*
 * Pairs a date with a minute value as one immutable result.
 */
package com.lantatec.yzune.wakeupschedule.utils

import org.threeten.bp.LocalDate

data class CourseEndInfo(
    val date: LocalDate,
    val minute: Int,
)
