/*
 * Room access to ImageTable, whose rows are a scan's pages, grouped by scanId and ordered within a
 * scan by imageIndex.
 */
package com.dradenor.doc_common.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.dradenor.doc_common.db.entity.ImageEntity

@Dao
interface ImageDao {

    /**
     * Returns an empty list, not null, for a scanId with no pages. No ORDER BY is given, so
     * callers must sort by imageIndex themselves.
     */
    @Query("SELECT * FROM ImageTable WHERE scanId = :scanId")
    suspend fun queryImages(scanId: String): List<ImageEntity>

    @Query("SELECT * FROM ImageTable WHERE imageId = :imageId")
    suspend fun queryById(imageId: String): ImageEntity?

    @Query("SELECT COUNT(*) FROM ImageTable WHERE originalPath = :path OR filterPath = :path OR correctPath = :path")
    suspend fun queryImagesCountByPath(path: String): Int

    @Query("DELETE FROM ImageTable WHERE scanId = :scanId")
    suspend fun delete(scanId: String)

    /**
     * Returns the number of rows removed (0 if no page has that index). The other pages keep their
     * indexes, leaving a gap.
     */
    @Query("DELETE FROM ImageTable WHERE scanId = :scanId AND imageIndex= :index")
    suspend fun delete(scanId: String, index: Int): Int

    @Query("DELETE FROM ImageTable WHERE imageId = :imageId")
    suspend fun deleteById(imageId: String): Int

    /**
     * This is not suspend, so it runs on the calling thread, and Room by default refuses it on the
     * main thread.
     */
    @Query("DELETE FROM ImageTable WHERE scanId = :scanId AND exportStatus= :status")
    fun deleteByExportStatus(scanId: String, status: Int)

    /**
     * 1 is Room's OnConflictStrategy.REPLACE, the strategy ScanDao names: inserting a row whose
     * primary key exists replaces that row.
     */
    @Insert(onConflict = 1)
    suspend fun insert(images: Array<ImageEntity>)

    @Insert(onConflict = 1)
    suspend fun insert(image: ImageEntity)

    @Update
    suspend fun update(images: Array<ImageEntity>): Int

    @Update
    suspend fun update(image: ImageEntity): Int

    @Delete
    suspend fun delete(images: Array<ImageEntity>): Int

    @Delete
    suspend fun delete(image: ImageEntity): Int
}
