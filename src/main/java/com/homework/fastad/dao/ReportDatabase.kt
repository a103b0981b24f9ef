/*
 * Exposes one shared Room database for ReportEntity rows: callers get it from getDatabase and
 * reach the data through getReportDao, and the instance is built lazily under double-checked
 * locking on the companion object.
 */
package com.homework.fastad.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import report.ReportDao
import report.ReportEntity

@Database(entities = [ReportEntity::class], version = 1, exportSchema = false)
abstract class ReportDatabase : RoomDatabase() {
    abstract fun getReportDao(): ReportDao
    companion object {
         /**
          * Volatile so that a thread reading outside the lock sees the instance that another
          * thread has published.
          */
         @Volatile
         private var  instance: ReportDatabase? = null

        fun getDatabase(context: Context): ReportDatabase {
            return instance ?:synchronized(this){
                // another thread may have built the database while this one waited for the lock
                instance ?: Room.databaseBuilder(context.applicationContext, ReportDatabase::class.java, "fast_ad_report_database")
                    .build()
                    .also { instance = it }
            }
        }
    }
}
