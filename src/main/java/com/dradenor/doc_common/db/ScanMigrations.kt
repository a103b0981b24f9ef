/*
 * Holds the Room migrations that carry the scan database from schema version 1 to 7, one object
 * per step. Steps 1 to 6 only add columns to ImageTable or ScanTable, each NOT NULL with a default
 * so existing rows stay valid. The 6 to 7 step rewrites stored scanTag values instead. Room runs
 * them in version order, so each step relies on the schema left by the one before.
 */
package com.dradenor.doc_common.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object ScanMigrations {

    // 版本升级操作
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // 1. 在ImageTable中增加一个列
            // 2. 设置默认值
            val alterTableSQL = "ALTER TABLE ImageTable ADD COLUMN filterType INTEGER NOT NULL DEFAULT 20"
            // Existing image rows get filterType 20 from the column default.
            database.execSQL(alterTableSQL)
        }
    }

    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Existing rows get the four-character text 'NULL' rather than an SQL null, since the
            // column is NOT NULL.
            database.execSQL("ALTER TABLE ImageTable ADD COLUMN correctPath TEXT NOT NULL DEFAULT 'NULL'")
            database.execSQL("ALTER TABLE ScanTable ADD COLUMN clearWriting INTEGER NOT NULL DEFAULT 0")
        }
    }

    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE ScanTable ADD COLUMN type INTEGER NOT NULL DEFAULT 0")
        }
    }

    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE ScanTable ADD COLUMN clearWatermark INTEGER NOT NULL DEFAULT 0")
        }
    }

    val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE ImageTable ADD COLUMN ocrText TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE ScanTable ADD COLUMN scanTag TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE ImageTable ADD COLUMN scanTag TEXT NOT NULL DEFAULT ''")
        }
    }

    val MIGRATION_6_7 = object : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // 把旧标签改为新标签
            val oldTags = arrayOf("PDF", "学习资料", "手写", "图片")
            // Tags map by index, so both arrays must keep equal length; for example, index 1 turns
            // 学习资料 into 电子文档.
            val newTags = arrayOf("电子文档", "电子文档", "电子文档", "其他")
            oldTags.forEachIndexed { index, s ->
                val whereArgs = arrayOf(s)
                val values = ContentValues().apply {
                    put("scanTag", newTags[index])
                }
                database.update("ScanTable", CONFLICT_REPLACE, values, "scanTag = ?", whereArgs)
                // The same mapping runs on both tables, so scans and their images keep matching
                // tags.
                database.update("ImageTable", CONFLICT_REPLACE, values, "scanTag = ?", whereArgs)
            }

        }
    }
}
