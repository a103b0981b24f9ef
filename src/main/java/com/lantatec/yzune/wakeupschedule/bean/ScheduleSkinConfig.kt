/*
 * Groups a user's per-schedule skin items; schedules defaults to null, not to an empty list.
 */
package com.lantatec.yzune.wakeupschedule.bean

data class ScheduleSkinConfig(
    val userId: String = "",
    val schedules: MutableList<ScheduleSkinItem>? = null
)
