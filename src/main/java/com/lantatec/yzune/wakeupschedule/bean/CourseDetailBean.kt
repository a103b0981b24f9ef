package com.lantatec.yzune.wakeupschedule.bean

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * One time slot of a course: day, nodes, weeks (type 0 every week, 1 odd, 2 even), room, teacher,
 * an own clock time when [ownTime] is set, the note for all weeks and the notes per date.
 * Removed with its course.
 */
@Entity(
    primaryKeys = ["id", "tableId", "day", "startNode", "startWeek", "type", "ownTime", "startTime"],
    foreignKeys = [
        ForeignKey(entity = CourseBaseBean::class,
            parentColumns = ["id", "tableId"],
            childColumns = ["id", "tableId"],
            onUpdate = ForeignKey.CASCADE,
            onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["id", "tableId"])]
)
/**
 * The key includes day, start node, start week, type and own time, so one course can hold several
 * slots. Two slots that differ only in room or teacher clash.
 */
data class CourseDetailBean(
    var id: Int,
    var day: Int,
    var room: String?,
    var teacher: String?,
    var startNode: Int,
    var step: Int,
    var startWeek: Int,
    var endWeek: Int,
    var type: Int,
    var tableId: Int,
    var ownTime: Boolean = false,
    var startTime: String = "",
    var endTime: String = "",
    var level: Int = 0,
    var courseNote: String = "",
    var weekNotes: Map<String, String> = emptyMap()
)
