package com.lantatec.yzune.wakeupschedule.settings.items

import items.TimeItem

/** The row of class period [index] (from 1) in the time settings list. */
class ClassTimeItem(
    val index: Int,
    startTime: String,
    endTime: String,
    showEndTime: Boolean,
) : TimeItem(startTime, endTime, showEndTime) {
    /**
     * A different row kind needs its own view type number.
     */
    override fun getViewType(): Int = 0
}
