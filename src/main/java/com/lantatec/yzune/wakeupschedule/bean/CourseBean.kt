package com.lantatec.yzune.wakeupschedule.bean

import android.os.Parcelable
import androidx.room.Ignore
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * A course slot as shown: a [CourseDetailBean] joined with its [CourseBaseBean].
 * [source] 0 is a course, 1 a course added from the calendar form.
 */
@Parcelize
data class CourseBean(
    var id: Int,
    var courseName: String,
    var day: Int,
    var room: String?,
    var teacher: String?,
    var startNode: Int,
    var step: Int,
    var startWeek: Int,
    var endWeek: Int,
    var type: Int,
    var color: String,
    var tableId: Int,
    var ownTime: Boolean = false,
    var startTime: String = "",
    var endTime: String = "",
    var credit: Float = 0f,
    var note: String = "",
    var level: Int = 0,
    var source: Int = 0,
    var courseNote: String = "",
    var weekNotes: Map<String, String> = emptyMap()
) : Parcelable {
    /**
     * Neither a column nor parcelled: it is set for the week shown and comes back null after a
     * parcel round trip.
     */
    @Ignore
    @IgnoredOnParcel
    var currentWeekNote: String? = null

    /** Whether the course takes place in this week, by its range and its odd/even type. */
    fun inWeek(week: Int): Boolean {
        // Weeks outside startWeek..endWeek (both inclusive) never count, whatever the type.
        if (week < startWeek || week > endWeek) return false
        // Type 1 counts odd weeks and 2 even ones: week 3 counts for 1, week 4 for 2. Any other
        // type counts every week.
        return when (type) {
            1 -> week % 2 == 1
            2 -> week % 2 == 0
            else -> true
        }
    }
}
