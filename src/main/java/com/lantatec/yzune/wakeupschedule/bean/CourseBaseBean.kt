package com.lantatec.yzune.wakeupschedule.bean

import android.os.Parcelable
import androidx.room.Entity
import kotlinx.parcelize.Parcelize

/**
 * A course of a table: its name, colour, note and credit. Its time slots are the
 * [CourseDetailBean] rows with the same id and tableId.
 */
@Entity(primaryKeys = ["id", "tableId"])
@Parcelize
data class CourseBaseBean(
    var id: Int,
    var courseName: String,
    var color: String,
    var tableId: Int,
    var note: String = "",
    var credit: Float = 0f
) : Parcelable
