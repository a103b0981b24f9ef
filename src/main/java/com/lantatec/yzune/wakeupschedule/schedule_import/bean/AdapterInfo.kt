/*
 * Holds a version timeline, status number, release flag and a list of SchoolInfo entries.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.bean

data class AdapterInfo(
    val versionTimeLine: Long,
    val versionStatus: Int,
    val release: Boolean,
    val data: List<SchoolInfo>
)
