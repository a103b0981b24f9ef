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
     * one whose effective range ("yyyyMMdd") holds [date]; a weekly one (repeatType 2) only on its
     * start's weekday ([weekDay] as Calendar.DAY_OF_WEEK, 1 Sunday .. 7 Saturday).
     */
    @Query("SELECT * FROM ManualCalendarBean WHERE (repeatType = 0 AND startTime <= :dayEnd AND endTime >= :dayStart) " +
            "OR (repeatType != 0 AND effectiveDate <= :date AND disusedDate >= :date AND (repeatType != 2 " +
            "OR CAST(strftime('%w', startTime / 1000, 'unixepoch', 'localtime') AS INTEGER) + 1 = :weekDay)) " +
            "ORDER BY startTime")
    suspend fun getCalendarsByDate(date: String, dayStart: Long, dayEnd: Long, weekDay: Int): List<ManualCalendarBean>

    @Query("DELETE FROM ManualCalendarBean WHERE rootNodeId = :rootNodeId")
    suspend fun deleteByRootNodeId(rootNodeId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bean: ManualCalendarBean)

    @Update
    suspend fun update(bean: ManualCalendarBean)
}
