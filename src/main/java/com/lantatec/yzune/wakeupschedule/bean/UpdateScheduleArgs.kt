/*
 * Schedule id string plus optional locate and target LocateCourse values, defaulting to empty and
 * null.
 */
package com.lantatec.yzune.wakeupschedule.bean

data class UpdateScheduleArgs(
    val scheduleTid: String = "",
    val locate: LocateCourse? = null,
    val target: LocateCourse? = null
)
