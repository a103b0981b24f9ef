/*
 * Room access to time tables and their class periods: a time table's periods in period order,
 * writing a list of periods with replace, and reading or upserting the time table row itself.
 */
package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert

import com.lantatec.yzune.wakeupschedule.bean.TimeDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TimeTableBean

@Dao
interface TimeDetailDao {
    /**
     * Periods link to their time table through the timeTable column.
     */
    @Query("SELECT * FROM TimeDetailBean WHERE timeTable = :timeTableId ORDER BY node")
    suspend fun getTimeList(timeTableId: Int): List<TimeDetailBean>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTimeList(list: List<TimeDetailBean>)

    @Query("SELECT * FROM TimeTableBean WHERE id = :id")
    suspend fun getTimeTable(id: Int): TimeTableBean?

    /** Stores the time table (its name), adding it when it is new; its periods stay. */
    @Upsert
    suspend fun saveTimeTable(timeTable: TimeTableBean)
}
