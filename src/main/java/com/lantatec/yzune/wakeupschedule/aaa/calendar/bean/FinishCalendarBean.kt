/*
 * Stores a Room row tied to a ManualCalendarBean through the composite key rootNodeId and
 * calendarId, so that updating or deleting the parent cascades to these rows. The same data can be
 * passed between components through a hand-written Parcelable.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

@Entity(
    foreignKeys = [ForeignKey(
        entity = ManualCalendarBean::class,
        parentColumns = ["rootNodeId", "calendarId"],
        childColumns = ["rootNodeId", "calendarId"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )]
)
data class FinishCalendarBean(
    @PrimaryKey(true)
    val id: Int = 0,
    var rootNodeId: String,
    var calendarId: String,
    var startDate: String,
    var endDate: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel.
        parcel.writeInt(id)
        parcel.writeString(rootNodeId)
        parcel.writeString(calendarId)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FinishCalendarBean> {
        override fun createFromParcel(parcel: Parcel): FinishCalendarBean {
            return FinishCalendarBean(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FinishCalendarBean?> {
            return arrayOfNulls(size)
        }
    }
}
