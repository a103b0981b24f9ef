/*
 * Mutable record of one calendar entry's ids, timing, repeat and notification settings, made
 * Serializable so Java serialization can carry it.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.model

import java.io.Serializable

/**
 * All fields are required except label, which defaults to 0; data-class equality compares every
 * field, updateTime included.
 */
data class CalenderSynchronizedItem(
    var calendarId: String,
    var rootNodeId: String,
    var updateTime: Long,

    var name: String,
    var location: String,
    var color: String,
    var isAllDay: Int,
    var startTime: Long,
    var endTime: Long,
    var effectiveDate: String,
    var disusedDate: String,
    var startDay: String,
    var endDay: String,
    var repeatType: Int,
    var notificationType: Int,
    var note: String,
    var label: Int = 0,
) : Serializable
