package com.dradenor.doc_common.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.dradenor.doc_common.db.entity.ImageEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface ImageDao {
    @Query("SELECT * FROM ImageTable WHERE scanId = :scanId")
    Object queryImages(String scanId, Continuation<? super List<ImageEntity>> continuation);

    @Query("SELECT * FROM ImageTable WHERE imageId = :imageId")
    Object queryById(String imageId, Continuation<? super ImageEntity> continuation);

    /**
     * Counts rows that reference the file through any of the three path columns; a file is still
     * in use while this is above zero.
     */
    @Query("SELECT COUNT(*) FROM ImageTable WHERE originalPath = :path OR filterPath = :path OR correctPath = :path")
    Object queryImagesCountByPath(String path, Continuation<? super Integer> continuation);

    @Query("DELETE FROM ImageTable WHERE scanId = :scanId")
    Object delete(String scanId, Continuation<? super Unit> continuation);

    /**
     * Returns the number of rows removed, zero if none matched.
     */
    @Query("DELETE FROM ImageTable WHERE scanId = :scanId AND imageIndex= :index")
    Object delete(String scanId, int index, Continuation<? super Integer> continuation);

    @Query("DELETE FROM ImageTable WHERE imageId = :imageId")
    Object deleteById(String imageId, Continuation<? super Integer> continuation);

    /**
     * Blocking call, unlike the suspend methods here; must not run on the main thread.
     */
    @Query("DELETE FROM ImageTable WHERE scanId = :scanId AND exportStatus= :status")
    void deleteByExportStatus(String scanId, int status);

    /**
     * onConflict 1 is Room's REPLACE strategy: inserting an image whose primary key already exists
     * deletes the old row and writes the new one instead of failing.
     */
    @Insert(onConflict = 1)
    Object insert(ImageEntity[] images, Continuation<? super Unit> continuation);

    @Update
    Object update(ImageEntity[] images, Continuation<? super Integer> continuation);

    @Delete
    Object delete(ImageEntity[] images, Continuation<? super Integer> continuation);
}
