/*
 * A Room row holding one class period's times, keyed by node and timeTable together. The foreign
 * key ties timeTable to TimeTableBean's id, so rows follow id changes and are deleted with their
 * time table.
 */
package com.lantatec.yzune.wakeupschedule.bean

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.parcelize.Parcelize

/** The clock times ("HH:mm") of class period [node] in a time table. */
@Entity(
    primaryKeys = ["node", "timeTable"],
    foreignKeys = [
        ForeignKey(entity = TimeTableBean::class,
            parentColumns = ["id"],
            childColumns = ["timeTable"],
            onUpdate = ForeignKey.CASCADE,
            onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["timeTable"])]
)
/**
 * Parcelable, so a row can travel in an Intent or Bundle.
 */
@Parcelize
data class TimeDetailBean(
    var node: Int,
    var startTime: String,
    var endTime: String,
    var timeTable: Int
) : Parcelable
