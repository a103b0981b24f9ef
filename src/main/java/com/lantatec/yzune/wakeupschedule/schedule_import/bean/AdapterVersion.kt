/*
 * Pairs a major and a minor integer; data-class equality compares both.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.bean

data class AdapterVersion(
    val major: Int,
    val minor: Int
)
