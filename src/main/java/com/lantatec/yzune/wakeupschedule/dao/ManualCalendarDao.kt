package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean

@Dao
interface ManualCalendarDao {
    /**
     * The events of one day: a one-off event that overlaps [dayStart]..[dayEnd], and a repeating
     * one whose effective range ("yyyyMMdd", from its start day) holds [date]: a daily one
     * (repeatType 1) every day, a weekly one (2) on its start's weekday ([weekDay] as
     * Calendar.DAY_OF_WEEK, 1 Sunday .. 7 Saturday), a monthly one (3) on its start's day of the
     * month, a yearly one (4) on its start's month and day.
     */
    @Query("SELECT * FROM ManualCalendarBean WHERE (repeatType = 0 AND startTime <= :dayEnd AND endTime >= :dayStart) " +
            "OR (repeatType != 0 AND effectiveDate <= :date AND disusedDate >= :date AND (repeatType = 1 " +
            "OR (repeatType = 2 AND CAST(strftime('%w', substr(effectiveDate, 1, 4) || '-' || substr(effectiveDate, 5, 2) " +
            "|| '-' || substr(effectiveDate, 7, 2)) AS INTEGER) + 1 = :weekDay) " +
            "OR (repeatType = 3 AND substr(effectiveDate, 7, 2) = substr(:date, 7, 2)) " +
            "OR (repeatType = 4 AND substr(effectiveDate, 5, 4) = substr(:date, 5, 4)))) " +
            "ORDER BY startTime")
    /**
     * strftime('%w') gives 0 for Sunday through 6 for Saturday, so adding 1 matches
     * Calendar.DAY_OF_WEEK. substr(7, 2) is the day of the month, so a monthly event that starts
     * on the 31st matches only months that have a 31st. The bounds are inclusive at both ends.
     */
    suspend fun getCalendarsByDate(date: String, dayStart: Long, dayEnd: Long, weekDay: Int): List<ManualCalendarBean>

    /**
     * Deletes every row that shares the root id.
     */
    @Query("DELETE FROM ManualCalendarBean WHERE rootNodeId = :rootNodeId")
    suspend fun deleteByRootNodeId(rootNodeId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bean: ManualCalendarBean)

    @Update
    suspend fun update(bean: ManualCalendarBean)
}
