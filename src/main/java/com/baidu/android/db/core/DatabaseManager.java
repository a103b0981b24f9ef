/*
 * Holds one process-wide SQLiteDatabase in static fields and builds it in init. SQLiteOpenHelper
 * opens the file and creates the MasterTable on first use; when the helper reports a version
 * change, the whole file is deleted and opened again. Inside one transaction, each registered
 * table class is then compared with the version recorded for it in MasterTable, and it is created
 * or upgraded through its TableSchema instance. getDatabase reopens lazily with the last context
 * and table list after close, and the selection helpers build WHERE strings with ? placeholders.
 */
package com.baidu.android.db.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import appcontext.AppContextHolder;

import logging.Logger;

import crash.ExceptionReporter;

public class DatabaseManager {
    private static Logger log = Logger.getLogger("DatabaseManager");

    /**
     * The application context is kept so that getDatabase can rerun init after close().
     */
    private static Context sContext;
    private static SQLiteDatabase database;

    /**
     * The last registered table classes; init replaces this list and getDatabase reuses it.
     */
    private static ArrayList<Class<? extends TableSchema>> tables = new ArrayList<Class<? extends TableSchema>>();
    private static final String DATABASE_NAME = "iknow.db";
    /**
     * File version passed to SQLiteOpenHelper; a change triggers onUpgrade, which leads to wiping
     * the whole file rather than migrating it.
     */
    private static final int VERSION = 1;
    private static PerformanceLogger performanceLogger;

    /**
     * Set by onUpgrade during getWritableDatabase and read right after that call in init.
     */
    static boolean isDbVersionChanged = false;
    static String defDbName = DATABASE_NAME;

    /**
     * Allows one delete-and-retry of init in debug builds; a second failure throws.
     */
    private static boolean isRetrying = false;

    /**
     * Sets database to null so that the next getDatabase opens it again through init.
     */
    public static synchronized void close() {
        if (database.isOpen()) {
            database.close();
        }
        database = null;
    }

    public static String getAndSelection(String ... keys) {
        return getSelection("and", keys);
    }

    /**
     * Opens the database on demand only after init has stored a context; before that it returns
     * null.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null && sContext != null && tables != null) {
            init(sContext, tables);
        }
        return database;
    }

    /**
     * Same as getDatabase, but it reports any exception, such as the RuntimeException from a
     * failed init, and returns null instead of throwing.
     */
    @Nullable
    public static SQLiteDatabase getDatabaseSafely() {
        synchronized (DatabaseManager.class) {
            try {
                return getDatabase();
            } catch (Exception e) {
                ExceptionReporter.reportException(e);
                return null;
            }
        }
    }

    public static String getOrSelection(String ... keys) {
        return getSelection("or", keys);
    }

    public static PerformanceLogger getPerformanceLogger() {
        return performanceLogger;
    }

    /**
     * Joins the keys as key=? pairs. For example, ("and", "a", "b") gives a=? and b=? with a
     * trailing space, a single key gives a=?, and no keys give null. The values go separately as
     * selection arguments, in the same order as the keys.
     */
    private static String getSelection(final String connector, String ... keys) {
        if (keys == null || keys.length == 0) {
            return null;
        }

        if (keys.length == 1) {
            return keys[0] + "=?";
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0, size = keys.length; i < size; i++) {
            builder.append(keys[i]);
            builder.append("=? ");
            if (i < size - 1) {
                builder.append(connector + " ");
            }
        }

        return builder.toString();
    }

    public static void init(Context context, ArrayList<Class<? extends TableSchema>> passedtables) {
        init(context, passedtables, defDbName);
    }

    /**
     * Must run before getDatabase. tables and dbName are stored first, so the recursive
     * two-argument calls below reopen the same file with the same tables.
     */
    public static synchronized void init(Context context, ArrayList<Class<? extends TableSchema>> passedtables, String dbName) {
        sContext = context.getApplicationContext();

        performanceLogger = new PerformanceLogger();

        tables = passedtables;
        defDbName = dbName;

        String tableName = MasterTable.class.getSimpleName();

        SQLiteOpenHelper dbHelper = new SQLiteOpenHelper(context, defDbName, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Create Master table
                DatabaseCreator.createTable(db, MasterTable.class, null);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                isDbVersionChanged = true;
            }
        };

        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            database = null;
            throw new RuntimeException("Database initialize failed.", e);
        }

        if (isDbVersionChanged || database == null) {
            if (database != null) {
                database.close();
            }

            // Deleting the file drops every table along with its data; the recursive init then
            // recreates everything at the current versions.
            context.deleteDatabase(defDbName);
            isDbVersionChanged = false;
            init(context, tables);
            return;
        }

        try {
            database.beginTransaction();
            // create or upgrade table
            for (Class<? extends TableSchema> table : tables) {
                // Every registered class must carry @Version; without it, versionAnnotate is null
                // and the loop fails into the catch below.
                DatabaseCreator.Version versionAnnotate = table.getAnnotation(DatabaseCreator.Version.class);
                int newVersion = versionAnnotate.value();

                String tableSimpleName = table.getSimpleName();

                Cursor cursor = database.query(tableName, new String[] { "version" }, "tableName=?",
                        new String[] { tableSimpleName }, null, null, null, null);

                if (cursor.moveToFirst()) {
                    int oldVersion = cursor.getInt(0);

                    // A stored version that is equal or higher leaves the table as it is; only a
                    // lower one leads to upgrade.
                    if (newVersion > oldVersion) {
                        try {
                            TableSchema tableInstance = table.newInstance();
                            tableInstance.upgrade(database, oldVersion, newVersion);
                        } catch (Exception e) {
                            if (AppContextHolder.isDebugMode()) {
                                database.execSQL("DROP TABLE " + tableSimpleName);
                                TableSchema tableInstance = table.newInstance();
                                tableInstance.create(database);
                            } else {
                                throw new RuntimeException("Table upgrade failed:" + tableSimpleName, e);
                            }
                        } finally {
                            // set new version
                            ContentValues values = new ContentValues();
                            // This also runs when a non-debug upgrade failure is being rethrown.
                            // That write is then undone, because the outer catch ends the
                            // transaction without setTransactionSuccessful.
                            values.put("version", newVersion);
                            database.update(tableName, values, "tableName=?", new String[] { tableSimpleName });
                        }
                    }
                } else {
                    // create table
                    TableSchema tableInstance = table.newInstance();
                    // The first time a table is seen, it is created and its version row is
                    // inserted.
                    tableInstance.create(database);

                    // 更新版本信息
                    ContentValues values = new ContentValues();
                    values.put("version", newVersion);
                    values.put("tableName", tableSimpleName);
                    database.insertOrThrow(tableName, null, values);
                }

                try {
                    cursor.close();
                } catch (Exception e) {
                    // ignore
                }
            }

            // All creations, upgrades and version rows commit together, and a failure anywhere
            // rolls all of them back.
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            log.error(e, "Upgrade table failed");

            try {
                database.endTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // In debug builds a failed setup deletes the file and tries once more; other builds
            // throw.
            if (AppContextHolder.isDebugMode()) {
                database.close();
                // 将数据库删除
                context.deleteDatabase(defDbName);
                if (isRetrying) {
                    throw new RuntimeException("Database initialize failed.", e);
                }
                isRetrying = true;
                init(context, tables);
            } else {
                throw new RuntimeException("Upgrade table failed", e);
            }
        }
    }

}
