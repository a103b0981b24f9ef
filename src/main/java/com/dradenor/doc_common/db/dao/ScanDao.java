package com.dradenor.doc_common.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.dradenor.doc_common.db.ScanWithImages;
import com.dradenor.doc_common.db.entity.ScanEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for ScanTable. Methods taking a Continuation are Kotlin suspend functions and must be
 * called from a coroutine.
 */
@Dao
public interface ScanDao {

    @Query("DELETE FROM ScanTable WHERE scanId = :scanId")
    Object delete(String scanId, Continuation<? super Integer> $completion);

    /**
     * Returns every scan of the owner except those of the given type, newest first.
     */
    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId and type != :type order by updateTime DESC")
    Object excludeTypeQuery(String ownerId,int type, Continuation<? super List<ScanEntity>> $completion);

    /**
     * REPLACE means a scan whose primary key already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insert(ScanEntity[] scanEntities, Continuation<? super Unit> $completion);

    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId and type = :type order by updateTime DESC")
    Object query(String ownerId, int type, Continuation<? super List<ScanEntity>> $completion);

    /**
     * Transaction so the scan row and its related images are read as one consistent snapshot.
     */
    @Transaction
    @Query("SELECT * FROM ScanTable WHERE scanId = :scanId")
    Object query(String scanId, Continuation<? super ScanWithImages> $completion);

    @Transaction
    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId and scanId = :scanId")
    Object query(String ownerId, String scanId, Continuation<? super ScanWithImages> $completion);

    /**
     * Rows with an empty ownerId also match, so the newest unowned scan can be returned. Only one
     * row comes back. This runs synchronously on the calling thread.
     */
    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId OR ownerId = '' ORDER BY updateTime DESC LIMIT 1")
    @Transaction
    ScanWithImages queryOwnerFirstTaskAndImage(String ownerId);

    @Query("SELECT * FROM ScanTable WHERE scanId = :scanId")
    Object queryById(String scanId, Continuation<? super ScanEntity> $completion);

    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId order by updateTime DESC")
    Object queryByOwner(String ownerId, Continuation<? super List<ScanEntity>> $completion);

    @Query("SELECT * FROM ScanTable WHERE ownerId = :ownerId order by updateTime ASC")
    Object queryByOwnerAsc(String ownerId, Continuation<? super List<ScanEntity>> $completion);

    @Query("SELECT * FROM ScanTable")
    Object queryAll(Continuation<? super List<ScanEntity>> $completion);

    @Delete
    Object delete(ScanEntity[] scanEntities, Continuation<? super Integer> $completion);

    @Update
    Object update(ScanEntity[] scanEntities, Continuation<? super Integer> $completion);
}
