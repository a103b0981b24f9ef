/*
 * Room table row for one custom time slot of a timetable, Parcelable so it can pass between
 * Android components.
 */
package com.lantatec.yzune.wakeupschedule.bean

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * Deleting or re-keying the parent TimeTableBean deletes or updates its slots, and the unique
 * index rejects two slots in one timetable with the same insertAfterNode and sortOrder.
 */
@Entity(
    foreignKeys = [
        ForeignKey(entity = TimeTableBean::class,
            parentColumns = ["id"],
            childColumns = ["timeTable"],
            onUpdate = ForeignKey.CASCADE,
            onDelete = ForeignKey.CASCADE)],
    indices = [
        Index(value = ["timeTable"]),
        Index(value = ["timeTable", "insertAfterNode", "sortOrder"], unique = true)
    ]
)
/**
 * An id of 0 lets Room generate the key on insert.
 */
@Parcelize
data class CustomTimeDetailBean(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var title: String = "请输入",
    var startTime: String = "08:00",  // 格式hh:mm
    var endTime: String = "08:50",
    var insertAfterNode: Int = 0,
    var sortOrder: Int = 0,
    var timeTable: Int = 1
): Parcelable
