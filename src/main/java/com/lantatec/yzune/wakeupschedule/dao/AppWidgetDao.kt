/*
 * Room DAO that stores a placed widget's row, replacing a row with the same key, and deletes the
 * row whose id matches.
 */
package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lantatec.yzune.wakeupschedule.bean.AppWidgetBean

/** The placed home-screen widgets, one row per widget id. */
@Dao
interface AppWidgetDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAppWidget(bean: AppWidgetBean)

    @Query("DELETE FROM AppWidgetBean WHERE id = :id")
    suspend fun deleteAppWidget(id: Int)
}
