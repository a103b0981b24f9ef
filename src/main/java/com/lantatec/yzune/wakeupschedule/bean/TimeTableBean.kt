/*
 * Room entity for a named timetable, made Parcelable so it can be passed between Android
 * components.
 */
package com.lantatec.yzune.wakeupschedule.bean

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * With autoGenerate, Room assigns a fresh id on insert when id is 0.
 */
@Entity
@Parcelize
data class TimeTableBean(
    @PrimaryKey(autoGenerate = true)
    var id: Int,
    var name: String
) : Parcelable {
    override fun toString(): String {
        // String conversion shows only the name, not the id.
        return name
    }
}
