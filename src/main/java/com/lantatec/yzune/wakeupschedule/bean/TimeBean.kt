package com.lantatec.yzune.wakeupschedule.bean

/** A day of the week (1 Monday .. 7 Sunday) with the first and last class period. */
data class TimeBean(
    var day: Int = 1,
    var startNode: Int = 1,
    var endNode: Int = 2
)
