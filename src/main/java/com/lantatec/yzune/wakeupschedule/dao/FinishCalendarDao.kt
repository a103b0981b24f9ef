package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.FinishCalendarBean

@Dao
interface FinishCalendarDao {
    /**
     * REPLACE overwrites a record with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bean: FinishCalendarBean)

    /** The finish records of the occurrences that start or end on [date] ("yyyyMMdd"). */
    @Query("SELECT * FROM FinishCalendarBean WHERE startDate = :date OR endDate = :date")
    suspend fun getFinishCalendarsByDate(date: String): List<FinishCalendarBean>
}
