package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.lantatec.yzune.wakeupschedule.bean.TimeDetailBean

@Dao
interface TimeDetailDao {
    @Query("SELECT * FROM TimeDetailBean WHERE timeTable = :timeTableId ORDER BY node")
    suspend fun getTimeList(timeTableId: Int): List<TimeDetailBean>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTimeList(list: List<TimeDetailBean>)
}
