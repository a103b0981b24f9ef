package com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel

/** How an event repeats: 0 none, 1 daily, 2 weekly, 3 monthly, 4 yearly. */
object RepeatType {
    const val NONE = 0
    const val DAILY = 1
    const val WEEKLY = 2
    const val MONTHLY = 3
    const val YEARLY = 4
    const val COUNT = 5

    private val labels = arrayOf("不重复", "每天", "每周", "每月", "每年")

    /**
     * Any type outside 0 to 4, negative or COUNT and above, gets the label of NONE rather than
     * failing.
     */
    fun label(type: Int): String = labels.getOrElse(type) { labels[0] }
}
