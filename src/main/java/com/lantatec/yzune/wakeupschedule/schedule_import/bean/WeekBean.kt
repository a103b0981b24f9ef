/*
 * Data holder for a week range from start to end, with a type flag.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.bean

data class WeekBean(
    /**
     * 开始周
     */
    var start: Int,
    /**
     * 结束周
     */
    var end: Int,
    /**
     * 上下周
     */
    var type: Int,
)
