/*
 * Room DAO for the custom time entries of one time table. Two queries read the entries sorted by
 * insertAfterNode and then sortOrder: one blocks the caller and one suspends. saveCustomDetailData
 * replaces the whole set by deleting and then inserting inside one transaction.
 */
package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.lantatec.yzune.wakeupschedule.bean.CustomTimeDetailBean

@Dao
interface CustomTimeDetailDao {

    /**
     * Rows are sorted first by insertAfterNode, then by sortOrder within the same node. For
     * example, pairs (3,0), (1,1), (1,0) come back as (1,0), (1,1), (3,0).
     */
    @Query("SELECT * FROM CustomTimeDetailBean WHERE timeTable = :timeTableId " +
            "ORDER BY insertAfterNode ASC, sortOrder ASC")
    fun getCustomDetails(timeTableId: Int): List<CustomTimeDetailBean>

    /**
     * Same query as getCustomDetails, but suspending, so it can be called from a coroutine without
     * blocking a thread.
     */
    @Query("SELECT * FROM CustomTimeDetailBean WHERE timeTable = :timeTableId " +
            "ORDER BY insertAfterNode ASC, sortOrder ASC")
    suspend fun loadCustomDetails(timeTableId: Int): List<CustomTimeDetailBean>

    /**
     * REPLACE overwrites an existing row that clashes on a key instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(list: List<CustomTimeDetailBean>)

    @Query("DELETE FROM CustomTimeDetailBean WHERE timeTable = :timeTableId")
    suspend fun deleteByTimeTable(timeTableId: Int)

    // Replaces all custom time entries of the given time table
    @Transaction
    suspend fun saveCustomDetailData(timeTableId: Int, customList: List<CustomTimeDetailBean>) {
        deleteByTimeTable(timeTableId)
        // An empty list still clears the table's entries; only the insert is skipped.
        if (customList.isEmpty()) return
        insertAll(customList)
    }
}
