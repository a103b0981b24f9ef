/*
 * Holds serializable base fields for a calendar event: name, optional location, color and time
 * span.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.bean

import java.io.Serializable

open class CalendarBaseBean(
    open val name: String,
    open val location: String = "",
    open val color: String,
    open val startTime: Long,
    open val endTime: Long
) : Serializable
