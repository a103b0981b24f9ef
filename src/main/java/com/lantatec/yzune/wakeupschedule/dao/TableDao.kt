/*
 * Room access to the schedule tables: reading one or all, inserting with replace, updating, and
 * choosing which table to show. getCurrentTableId sorts the asked id first: with tables 1 and 3,
 * asking for 3 gives 3, asking for 5 gives 1.
 */
package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantatec.yzune.wakeupschedule.bean.TableBean

@Dao
interface TableDao {
    /** The shown table's id when that table exists, else the first table's id (0 without tables). */
    @Query("SELECT IFNULL((SELECT id FROM TableBean ORDER BY id = :showTableId DESC, id LIMIT 1), 0)")
    fun getCurrentTableId(showTableId: Int): Int

    /**
     * getTable and getTableById run the same query; each gives null when no table has the id.
     */
    @Query("SELECT * FROM TableBean WHERE id = :id")
    suspend fun getTable(id: Int): TableBean?

    @Query("SELECT * FROM TableBean WHERE id = :id")
    suspend fun getTableById(id: Int): TableBean?

    @Query("SELECT * FROM TableBean ORDER BY id")
    suspend fun getTableList(): List<TableBean>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTable(table: TableBean)

    @Update
    suspend fun updateTable(table: TableBean)
}
