/*
 * Immutable value holder describing one course by day, node range and week range, with every field
 * defaulting to empty or zero.
 */
package com.lantatec.yzune.wakeupschedule.bean

data class LocateCourse(
    val courseName: String = "",
    val teacher: String = "",
    val room: String = "",
    val day: Int = 0,
    val startNode: Int = 0,
    val endNode: Int = 0,
    val step: Int = 0,
    val startWeek: Int = 0,
    val endWeek: Int = 0,
    val startTime: String = "",
    val endTime: String = "",
    val ownTime: Int = 0,
    val type: Int = 0
)
