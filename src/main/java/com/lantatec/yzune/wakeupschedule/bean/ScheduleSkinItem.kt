/*
 * Pairs a schedule id with an optional dark style; the defaults are 0 and null.
 */
package com.lantatec.yzune.wakeupschedule.bean

data class ScheduleSkinItem(
    val scheduleId: Int = 0,
    val dark: ScheduleDarkStyle? = null
)
