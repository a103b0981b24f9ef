package com.lantatec.yzune.wakeupschedule.schedule_import

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TableBean
import com.lantatec.yzune.wakeupschedule.bean.TableConfig

/**
 * Imports a schedule into the database. The data is a table with its courses as the app exports it
 * ({table, courseList}, see ScheduleViewModel.getScheduleInfo): a table that still exists gets its
 * courses back (a restored backup), else the courses are saved as a new table.
 */
class ImportViewModel(application: Application) : AndroidViewModel(application) {
    /** How the school system is read ("zf", ...) and who made the data ("wakeup", a school). */
    @JvmField
    var importType = ""

    @JvmField
    var importSource = ""

    /** The name a new table gets. */
    var tableName = ""

    private var data: JsonObject? = null
    private val db = AppDatabase.getDatabase(application)

    fun setData(data: String) {
        // This throws right away when the text is not JSON or not a JSON object.
        this.data = JsonParser.parseString(data).asJsonObject
    }

    /** Saves the data set last and returns the id of the table that holds it. */
    suspend fun saveSchedule(): Int {
        val json = data ?: throw IllegalStateException("no data to import")
        val gson = Gson()
        val courses = gson.fromJson(json.getAsJsonArray("courseList"), Array<CourseBean>::class.java).toList()
        val source = json.getAsJsonObject("table")?.let { gson.fromJson(it, TableBean::class.java) }
        val tableDao = db.tableDao()
        val courseDao = db.courseDao()
        // For a table that already exists, its row is overwritten and all its courses are deleted
        // before the imported ones are inserted.
        val tableId = if (source != null && tableDao.getTableById(source.id) != null) {
            tableDao.updateTable(source)
            courseDao.getCourseBaseList(source.id).forEach { courseDao.deleteCourseBase(it.id, source.id) }
            source.id
        } else {
            // The new id is one above the highest existing id, or 1 in an empty database.
            val id = (tableDao.getTableList().maxOfOrNull { it.id } ?: 0) + 1
            val config = TableConfig(getApplication(), id)
            tableDao.insertTable(
                TableBean(id, tableName = tableName, startDate = config.startDate, maxWeek = config.maxWeek,
                    nodes = config.nodes, updateTime = System.currentTimeMillis().toString())
            )
            id
        }
        // Each CourseBean is one slot. Slots sharing an id become one course, whose name, colour,
        // note and credit come from its first slot.
        courses.groupBy { it.id }.forEach { (id, slots) ->
            val first = slots.first()
            courseDao.insertCourse(
                CourseBaseBean(id, first.courseName, first.color, tableId, first.note, first.credit),
                slots.map {
                    CourseDetailBean(id, it.day, it.room, it.teacher, it.startNode, it.step, it.startWeek, it.endWeek,
                        it.type, tableId, it.ownTime, it.startTime, it.endTime, it.level, it.courseNote, it.weekNotes)
                }
            )
        }
        return tableId
    }
}
