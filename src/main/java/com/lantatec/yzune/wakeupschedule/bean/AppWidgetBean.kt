/*
 * Room entity storing an app widget's types and info, keyed by id.
 */
package com.lantatec.yzune.wakeupschedule.bean

import androidx.room.Entity

@Entity(primaryKeys = ["id"])
data class AppWidgetBean(
    var id: Int,
    var baseType: Int,
    var detailType:Int,
    var info: String,
)
