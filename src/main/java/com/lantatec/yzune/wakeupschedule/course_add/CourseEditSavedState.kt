package com.lantatec.yzune.wakeupschedule.course_add

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** 编辑状态的可恢复快照（用于 SavedState 持久化） */
@Parcelize
data class CourseEditSavedState(
    val id: Int,
    val day: Int,
    val startNode: Int,
    val endNode: Int,
    val room: String?,
    val teacher: String?,
    val weekList: ArrayList<Int>,
    val tableId: Int,
    val level: Int,
    val ownTime: Boolean,
    val startTime: String,
    val endTime: String,
    val courseNote: String,
    val weekNotes: Map<String, String>,
    val note: String,
    val source: Int,
    val label: Int,
) : Parcelable
