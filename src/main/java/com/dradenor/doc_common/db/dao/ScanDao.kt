/*
 * Room access to ScanTable, where each scan belongs to an ownerId and lists newest first by
 * updateTime. The ScanWithImages reads load a scan together with its ImageTable pages. The bare
 * deletes and updates act on ScanTable rows only.
 */
package com.dradenor.doc_common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.dradenor.doc_common.db.ScanWithImages
import com.dradenor.doc_common.db.entity.ScanEntity

/**
 * Room DAO for ScanTable. The suspend functions must be called from a coroutine.
 */
@Dao
interface ScanDao {

    /**
     * This statement touches only ScanTable; the scan's pages are removed separately, for example
     * through ImageDao.delete(scanId). It returns 0 when no scan has that id.
     */
    @Query("DELETE FROM ScanTable WHERE scanId = :scanId")
    suspend fun delete(scanId: String): Int

    /**
     * This is the complement of query(ownerId, type): every record of the owner except that type,
     * newest first.
     */
    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId and type != :type order by updateTime DESC")
    suspend fun excludeTypeQuery(ownerId: String, type: Int): List<ScanEntity>

    /**
     * REPLACE makes insert also an upsert: a scan with an existing key overwrites the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(scanEntities: Array<ScanEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(scanEntity: ScanEntity)

    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId and type = :type order by updateTime DESC")
    suspend fun query(ownerId: String, type: Int): List<ScanEntity>

    @Transaction
    @Query("SELECT * FROM ScanTable WHERE scanId = :scanId")
    suspend fun query(scanId: String): ScanWithImages?

    @Transaction
    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId and scanId = :scanId")
    suspend fun query(ownerId: String, scanId: String): ScanWithImages?

    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId OR ownerId = '' ORDER BY updateTime DESC LIMIT 1")
    @Transaction
    fun queryOwnerFirstTaskAndImage(ownerId: String): ScanWithImages?

    @Query("SELECT * FROM ScanTable WHERE scanId = :scanId")
    suspend fun queryById(scanId: String): ScanEntity?

    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId order by updateTime DESC")
    suspend fun queryByOwner(ownerId: String): List<ScanEntity>

    /**
     * Same rows as queryByOwner but oldest first, so index 0 is the least recently updated scan.
     */
    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId order by updateTime ASC")
    suspend fun queryByOwnerAsc(ownerId: String): List<ScanEntity>

    /**
     * Ignores ownerId, so scans of every owner come back, in no guaranteed order.
     */
    @Query("SELECT * FROM ScanTable")
    suspend fun queryAll(): List<ScanEntity>

    /**
     * Rows are matched by primary key; the returned count is how many were found and removed.
     */
    @Delete
    suspend fun delete(scanEntities: Array<ScanEntity>): Int

    @Delete
    suspend fun delete(scanEntity: ScanEntity): Int

    /**
     * Only rows whose key exists are written; a missing one is skipped and not counted.
     */
    @Update
    suspend fun update(scanEntities: Array<ScanEntity>): Int

    @Update
    suspend fun update(scanEntity: ScanEntity): Int
}
