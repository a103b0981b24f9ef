package com.lantatec.yzune.wakeupschedule.schedule_import.bean

import java.io.Serializable

/** One place and time of a parsed class: day 1..7, periods startNode..endNode, the weeks it has. */
data class DxClassTimeLocBean(
    val day: Int,
    val startNode: Int,
    val endNode: Int,
    val weeks: List<Int>?,
    val room: String?,
    val teacher: String?
) : Serializable
