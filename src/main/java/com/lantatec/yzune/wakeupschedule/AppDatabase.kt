/*
 * Defines the Room database and its single process-wide instance. A new database is seeded with a
 * default time table, its periods and a course table, and the per-date notes map is converted to
 * and from JSON. getDatabase builds the database once under a lock, and the seed callback runs
 * only when Room first creates the database file.
 */
package com.lantatec.yzune.wakeupschedule

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.FinishCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import com.lantatec.yzune.wakeupschedule.bean.AppWidgetBean
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.bean.CustomTimeDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TableBean
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.bean.TimeDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TimeTableBean
import com.lantatec.yzune.wakeupschedule.bean.WeekNotesJsonAdapter
import com.lantatec.yzune.wakeupschedule.dao.AppWidgetDao
import com.lantatec.yzune.wakeupschedule.dao.CourseDao
import com.lantatec.yzune.wakeupschedule.dao.CustomTimeDetailDao
import com.lantatec.yzune.wakeupschedule.dao.FinishCalendarDao
import com.lantatec.yzune.wakeupschedule.dao.ManualCalendarDao
import com.lantatec.yzune.wakeupschedule.dao.TableDao
import com.lantatec.yzune.wakeupschedule.dao.TimeDetailDao

/** The app's one database (also reached as [WakeupDatabase]): course tables, courses, time tables, calendar events. */
@Database(
    entities = [CourseBaseBean::class, CourseDetailBean::class, TableBean::class, TimeTableBean::class,
        TimeDetailBean::class, CustomTimeDetailBean::class, ManualCalendarBean::class,
        FinishCalendarBean::class, AppWidgetBean::class],
    version = 1,
    exportSchema = false
)
/**
 * Room uses WeekNotesConverter for the Map<String, String> fields of the entities.
 */
@TypeConverters(WeekNotesConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun courseDao(): CourseDao
    abstract fun tableDao(): TableDao
    abstract fun timeDetailDao(): TimeDetailDao
    abstract fun customTimeDetailDao(): CustomTimeDetailDao
    abstract fun manualCalendarDao(): ManualCalendarDao
    abstract fun finishCalendarDao(): FinishCalendarDao
    abstract fun appWidgetDao(): AppWidgetDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase = instance ?: synchronized(this) {
            // The application context is kept, so passing in an activity does not hold that
            // activity for the life of the process.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "wakeup")
                .addCallback(DefaultTableCallback(context.applicationContext))
                .build().also { instance = it }
        }

        fun getInstance(context: Context): AppDatabase = getDatabase(context)
    }

    /**
     * A new database starts with table 1 on time table 1, whose periods begin at 08:00 and last
     * 45 minutes with 10-minute breaks; week 1 is the current week.
     */
    private class DefaultTableCallback(private val context: Context) : Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            // TableConfig for table 1 supplies the start date, the number of weeks and the period
            // count stored in the table row below.
            val config = TableConfig(context, 1)
            db.execSQL("INSERT INTO TimeTableBean (id, name) VALUES (?, ?)", arrayOf<Any>(1, "默认"))
            var minutes = 8 * 60
            // Inserts 20 periods, each starting 55 minutes after the one before: period 1 runs
            // 08:00–08:45 and period 2 runs 08:55–09:40.
            for (node in 1..DEFAULT_NODES) {
                db.execSQL(
                    "INSERT INTO TimeDetailBean (node, startTime, endTime, timeTable) VALUES (?, ?, ?, ?)",
                    arrayOf<Any>(node, clock(minutes), clock(minutes + 45), 1)
                )
                minutes += 55
            }
            // The table row references time table 1, inserted above. tableName is empty, and
            // updateTime holds the creation time in milliseconds as text.
            db.execSQL(
                "INSERT INTO TableBean (id, tableName, startDate, maxWeek, nodes, timeTable, updateTime) VALUES (?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any>(1, "", config.startDate, config.maxWeek, config.nodes, 1, System.currentTimeMillis().toString())
            )
        }

        /**
         * Hours wrap past midnight: 1525 minutes gives "01:25".
         */
        private fun clock(minutes: Int) = "%02d:%02d".format(minutes / 60 % 24, minutes % 60)
    }
}

/** The same database under the name some callers use. */
typealias WakeupDatabase = AppDatabase

private const val DEFAULT_NODES = 20

/** Stores the notes per date as a JSON object (see [WeekNotesJsonAdapter]). */
class WeekNotesConverter {
    /**
     * The Gson instance reads and writes notes only through WeekNotesJsonAdapter, registered for
     * exactly this map type.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(weekNotesType, WeekNotesJsonAdapter())
        .create()

    @TypeConverter
    fun fromWeekNotes(notes: Map<String, String>): String = gson.toJson(notes, weekNotesType)

    /**
     * Null or empty JSON reads as an empty map, and so does JSON that Gson parses to null, such as
     * "null".
     */
    @TypeConverter
    fun toWeekNotes(json: String?): Map<String, String> =
        if (json.isNullOrEmpty()) emptyMap() else gson.fromJson(json, weekNotesType) ?: emptyMap()

    private companion object {
        val weekNotesType = object : TypeToken<Map<String, String>>() {}.type
    }
}
