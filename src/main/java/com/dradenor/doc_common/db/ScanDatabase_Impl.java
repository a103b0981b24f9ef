/*
 * Supplies the concrete Room database for the two tables, ScanTable and ImageTable.
 * createOpenHelper wraps a delegate in RoomOpenHelper, and that delegate creates, drops and
 * validates both tables and relays lifecycle events to the registered callbacks. onOpen stores the
 * opened database and starts the invalidation tracker, which watches both tables. clearAllTables
 * empties both tables in a single transaction. Each DAO is created lazily on its first request and
 * then shared by every caller of this database.
 */
package com.dradenor.doc_common.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dradenor.doc_common.db.dao.ImageDao;
import com.dradenor.doc_common.db.dao.ImageDao_Impl;
import com.dradenor.doc_common.db.dao.ScanDao;
import com.dradenor.doc_common.db.dao.ScanDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ScanDatabase_Impl extends ScanDatabase {
    /**
     * Marked volatile so that the unlocked null check in the accessors below sees a fully
     * constructed DAO once another thread has published it.
     */
    private volatile ImageDao _imageDao;
    private volatile ScanDao _scanDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 7 matches the @Database declaration. The first hash string must equal the one
        // written to room_master_table in createAllTables, or the stored schema identity will not
        // match when the database opens.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every column is NOT NULL and scanId is the only primary key. Any change here
                // must be mirrored in onValidateSchema, or validation rejects the table when the
                // database is opened.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ScanTable` (`scanId` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `name` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `imageNum` INTEGER NOT NULL, `exportStatus` INTEGER NOT NULL, `cover` TEXT NOT NULL, `attr` TEXT NOT NULL, `tag` TEXT NOT NULL, `clearWriting` INTEGER NOT NULL, `clearWatermark` INTEGER NOT NULL, `type` INTEGER NOT NULL, `scanTag` TEXT NOT NULL, PRIMARY KEY(`scanId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ImageTable` (`imageId` TEXT NOT NULL, `originalPath` TEXT NOT NULL, `correctPath` TEXT NOT NULL, `filterPath` TEXT NOT NULL, `imageIndex` INTEGER NOT NULL, `advancedStatus` INTEGER NOT NULL, `exportStatus` INTEGER NOT NULL, `rotateAngle` REAL NOT NULL, `uCrop` TEXT NOT NULL, `iCrop` TEXT NOT NULL, `scanId` TEXT NOT NULL, `attr` TEXT NOT NULL, `tag` TEXT NOT NULL, `filterType` INTEGER NOT NULL, `ocrText` TEXT NOT NULL, `scanTag` TEXT NOT NULL, PRIMARY KEY(`imageId`))");
                // The master table holds one row, with the fixed id 42, and INSERT OR REPLACE
                // overwrites that row rather than adding a second one.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1dafabd15606cb5830a5dc5af7993f45')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Removes both tables and then tells each callback that a destructive migration
                // happened, so any data kept outside the database can be reset.
                db.execSQL("DROP TABLE IF EXISTS `ScanTable`");
                db.execSQL("DROP TABLE IF EXISTS `ImageTable`");
                // mCallbacks is null when no callback was registered, so the loop is skipped.
                // Callbacks run in the order they were registered.
                if (ScanDatabase_Impl.this.mCallbacks != null) {
                    int size = ScanDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ScanDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase db) {
                if (ScanDatabase_Impl.this.mCallbacks != null) {
                    int size = ScanDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ScanDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored and the invalidation tracker is started before the
                // callbacks run, so a callback that queries or writes through this database inside
                // onOpen already sees a working instance.
                ScanDatabase_Impl.this.mDatabase = db;
                ScanDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (ScanDatabase_Impl.this.mCallbacks != null) {
                    int size = ScanDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) ScanDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes any full-text-search sync triggers before migrations run, so that a
                // migration changing tables is not hindered by stale triggers.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Builds the expected ScanTable layout, one Column for each of the 14 columns. The
                // fourth argument is the column's position in the primary key: 1 for scanId and 0
                // for every other column.
                HashMap hashMap = new HashMap(14);
                hashMap.put("scanId", new TableInfo.Column("scanId", "TEXT", true, 1, null, 1));
                hashMap.put("ownerId", new TableInfo.Column("ownerId", "TEXT", true, 0, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                hashMap.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                hashMap.put("imageNum", new TableInfo.Column("imageNum", "INTEGER", true, 0, null, 1));
                hashMap.put("exportStatus", new TableInfo.Column("exportStatus", "INTEGER", true, 0, null, 1));
                hashMap.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
                hashMap.put("attr", new TableInfo.Column("attr", "TEXT", true, 0, null, 1));
                hashMap.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, 1));
                hashMap.put("clearWriting", new TableInfo.Column("clearWriting", "INTEGER", true, 0, null, 1));
                hashMap.put("clearWatermark", new TableInfo.Column("clearWatermark", "INTEGER", true, 0, null, 1));
                hashMap.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap.put("scanTag", new TableInfo.Column("scanTag", "TEXT", true, 0, null, 1));
                // No foreign keys or indices are expected, so a table that has any of them fails
                // the equality check below.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("ScanTable", hashMap, hashSet, hashSet2);
                // Reads the live schema from SQLite and compares it with the expected one. On a
                // mismatch, validation stops here, ImageTable is never checked, and the message
                // includes both descriptions.
                TableInfo tableInfo2 = TableInfo.read(db, "ScanTable");
                if (!tableInfo.equals(tableInfo2)) {
                    return new RoomOpenHelper.ValidationResult(false, "ScanTable(com.dradenor.doc_common.db.entity.ScanEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + tableInfo2);
                }
                // ImageTable expects 16 columns. Its scanId is a plain TEXT column with no foreign
                // key or index, so nothing in the database enforces its link to ScanTable.
                HashMap hashMap2 = new HashMap(16);
                hashMap2.put("imageId", new TableInfo.Column("imageId", "TEXT", true, 1, null, 1));
                hashMap2.put("originalPath", new TableInfo.Column("originalPath", "TEXT", true, 0, null, 1));
                hashMap2.put("correctPath", new TableInfo.Column("correctPath", "TEXT", true, 0, null, 1));
                hashMap2.put("filterPath", new TableInfo.Column("filterPath", "TEXT", true, 0, null, 1));
                hashMap2.put("imageIndex", new TableInfo.Column("imageIndex", "INTEGER", true, 0, null, 1));
                hashMap2.put("advancedStatus", new TableInfo.Column("advancedStatus", "INTEGER", true, 0, null, 1));
                hashMap2.put("exportStatus", new TableInfo.Column("exportStatus", "INTEGER", true, 0, null, 1));
                hashMap2.put("rotateAngle", new TableInfo.Column("rotateAngle", "REAL", true, 0, null, 1));
                hashMap2.put("uCrop", new TableInfo.Column("uCrop", "TEXT", true, 0, null, 1));
                hashMap2.put("iCrop", new TableInfo.Column("iCrop", "TEXT", true, 0, null, 1));
                hashMap2.put("scanId", new TableInfo.Column("scanId", "TEXT", true, 0, null, 1));
                hashMap2.put("attr", new TableInfo.Column("attr", "TEXT", true, 0, null, 1));
                hashMap2.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, 1));
                hashMap2.put("filterType", new TableInfo.Column("filterType", "INTEGER", true, 0, null, 1));
                hashMap2.put("ocrText", new TableInfo.Column("ocrText", "TEXT", true, 0, null, 1));
                hashMap2.put("scanTag", new TableInfo.Column("scanTag", "TEXT", true, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                TableInfo tableInfo3 = new TableInfo("ImageTable", hashMap2, hashSet3, hashSet4);
                TableInfo tableInfo4 = TableInfo.read(db, "ImageTable");
                if (!tableInfo3.equals(tableInfo4)) {
                    return new RoomOpenHelper.ValidationResult(false, "ImageTable(com.dradenor.doc_common.db.entity.ImageEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfo4);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1dafabd15606cb5830a5dc5af7993f45", "34d156dfcc8fd0e30fb479b0cc57ceff");
        // The helper is built from the factory in the configuration, so the configured factory
        // decides which SQLite implementation opens the named database file.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return helper;
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Neither shadow tables nor views exist, so the tracker only watches the two base tables
        // by name.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "ScanTable", "ImageTable");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Fails when called on the main thread, because the deletes and VACUUM below block until
        // they finish.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables end up empty or, if one
            // statement throws, neither change is committed.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ScanTable`");
            _db.execSQL("DELETE FROM `ImageTable`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws. The WAL checkpoint writes the log back into the main
            // file, and its cursor is closed at once. VACUUM is skipped while an outer transaction
            // is still open, because SQLite rejects VACUUM inside a transaction.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the type converters its implementation needs, so Room can
        // check that those converters were supplied.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(ScanDao.class, ScanDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ImageDao.class, ImageDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Returns an empty set, because this database declares no auto-migration specs.
        Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // Returns an empty list, so any upgrade between versions depends on migrations supplied
        // through the builder configuration.
        List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override // com.dradenor.doc_common.db.ScanDatabase
    public ScanDao scanDao() {
        ScanDao _result;
        // Double-checked locking: most calls return through this unlocked read, and only the first
        // callers enter the lock. The second null check inside the lock keeps two racing threads
        // from each creating a DAO.
        if (this._scanDao != null) {
            return this._scanDao;
        }
        synchronized (this) {
            if (this._scanDao == null) {
                this._scanDao = new ScanDao_Impl(this);
            }
            _result = this._scanDao;
        }
        return _result;
    }

    @Override // com.dradenor.doc_common.db.ScanDatabase
    public ImageDao imageDao() {
        ImageDao _result;
        // Works the same way as scanDao: an unlocked read first, then a locked re-check, so at
        // most one ImageDao_Impl is created and every caller shares it.
        if (this._imageDao != null) {
            return this._imageDao;
        }
        synchronized (this) {
            if (this._imageDao == null) {
                this._imageDao = new ImageDao_Impl(this);
            }
            _result = this._imageDao;
        }
        return _result;
    }
}
