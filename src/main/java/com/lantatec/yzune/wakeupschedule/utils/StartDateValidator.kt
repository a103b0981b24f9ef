/*
 * Limits a Material date picker so only the first day of the week can be chosen, either Monday or
 * Sunday depending on the flag. isValid checks each candidate date, and the Parcelable members
 * carry the flag so the picker can rebuild the validator.
 */
package com.lantatec.yzune.wakeupschedule.utils

import android.os.Parcel
import android.os.Parcelable

import com.google.android.material.datepicker.CalendarConstraints

import java.util.Calendar

class StartDateValidator(private val sundayFirst: Boolean = false) : CalendarConstraints.DateValidator {

    /**
     * A single Calendar in the default time zone, reused each time isValid sets its time.
     */
    private val calendar = Calendar.getInstance()

    override fun isValid(date: Long): Boolean {
        calendar.timeInMillis = date
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        // With sundayFirst set only Sundays pass, otherwise only Mondays; all other weekdays are
        // rejected.
        return if (sundayFirst) {
            dayOfWeek == Calendar.SUNDAY
        } else {
            dayOfWeek == Calendar.MONDAY
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Writes sundayFirst, so a validator rebuilt from a parcel checks for the same day.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (sundayFirst) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<StartDateValidator> {
        override fun createFromParcel(parcel: Parcel): StartDateValidator {
            // Any nonzero value restores sundayFirst as true, which matches the 1 or 0 that
            // writeToParcel writes.
            return StartDateValidator(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<StartDateValidator?> {
            return arrayOfNulls(size)
        }
    }
}
