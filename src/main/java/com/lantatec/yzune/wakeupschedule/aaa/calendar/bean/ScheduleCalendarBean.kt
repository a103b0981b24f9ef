/*
 * Represents a course entry as a calendar item without Room annotations, passing its display
 * fields to CalendarBaseBean and optionally keeping the source CourseBean.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.bean

import com.lantatec.yzune.wakeupschedule.bean.CourseBean

data class ScheduleCalendarBean(
    override val name: String,
    override val location: String = "",
    override val color: String,
    override val startTime: Long,
    override val endTime: Long,
    val courseBean: CourseBean? = null,
): CalendarBaseBean(name, location, color, startTime, endTime)
