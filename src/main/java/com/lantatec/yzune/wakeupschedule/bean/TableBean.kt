package com.lantatec.yzune.wakeupschedule.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A course table: the first day of its first week ("yyyy-M-d"), its number of weeks and of class
 * periods a day, the time table its periods follow, when it last changed, and its id on the server.
 */
@Entity
data class TableBean(
    @PrimaryKey
    var id: Int,
    var tableName: String = "",
    var startDate: String = "",
    var maxWeek: Int = 20,
    var nodes: Int = 12,
    var timeTable: Int = 1,
    var updateTime: String = "",
    var tid: String? = null
)
