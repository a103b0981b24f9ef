/*
 * Declares a Room database that stores ScanEntity and ImageEntity at schema version 7, with schema
 * export turned on. Callers reach the stored rows only through the abstract imageDao and scanDao
 * accessors, which a concrete subclass supplies.
 */
package com.dradenor.doc_common.db;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.dradenor.doc_common.db.dao.ImageDao;
import com.dradenor.doc_common.db.dao.ScanDao;
import com.dradenor.doc_common.db.entity.ImageEntity;
import com.dradenor.doc_common.db.entity.ScanEntity;

@StabilityInferred(parameters = 0)
@Database(entities = {ScanEntity.class, ImageEntity.class}, version = 7, exportSchema = true)
public abstract class ScanDatabase extends RoomDatabase {
    public static final int $stable = 0;

    public abstract ImageDao imageDao();

    public abstract ScanDao scanDao();
}
