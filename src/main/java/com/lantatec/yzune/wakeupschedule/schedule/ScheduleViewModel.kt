package com.lantatec.yzune.wakeupschedule.schedule

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TableBean
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.bean.TimeDetailBean
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The shown course table of the main screen, shared by its tabs, sheets and plugin actions: the
 * table, its period times and its courses by day, and the changes made to them.
 */
class ScheduleViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getDatabase(application)
    val courseDao = db.courseDao()
    val tableDao = db.tableDao()

    /**
     * These are placeholders until loadSchedule replaces them.
     */
    var tableConfig = TableConfig(application, showTableId())
    var table = TableBean(tableConfig.tableId)
    var timeDetails: List<TimeDetailBean> = emptyList()
    var courseList: List<CourseBean> = emptyList()
    var courseMap: Map<Int, List<CourseBean>> = emptyMap()

    /** The period times of the shown table by period. */
    val timeMap: Map<Int, TimeDetailBean>
        get() = timeDetails.associateBy { it.node }

    /** The week the course grid shows (set by [ScheduleFragment.showWeek]). */
    var shownWeek = 1

    /** Set to the loaded table each time the table and its courses have been (re)loaded. */
    val loaded = MutableLiveData<TableBean>()

    /** Anything sent here tells the schedule that its courses changed. */
    val courseChangeChannel = Channel<Any>(Channel.CONFLATED)

    /**
     * The shown table is 1 while no id has been stored.
     */
    private fun showTableId() = SpUtils.getSp(getApplication()).getInt(SHOW_TABLE_ID, 1)

    /** Loads the shown table, its period times and its courses, then posts [loaded]. */
    suspend fun loadSchedule() {
        val id = showTableId()
        val loadedTable = tableDao.getTableById(id) ?: TableBean(id)
        val config = TableConfig(getApplication(), id)
        // The table row holds the settings; the preferences follow it for the readers without database.
        config.startDate = loadedTable.startDate.ifEmpty { config.startDate }.also { loadedTable.startDate = it }
        config.maxWeek = loadedTable.maxWeek
        config.nodes = loadedTable.nodes
        tableConfig = config
        table = loadedTable
        timeDetails = db.timeDetailDao().getTimeList(loadedTable.timeTable)
        courseList = courseDao.getCourseByTable(id)
        courseMap = courseList.groupBy { it.day }
        // setValue must run on the main thread; the callers here launch on viewModelScope and
        // lifecycleScope, which use the main dispatcher.
        loaded.value = loadedTable
    }

    /** A table was imported: it becomes the shown table. */
    fun onTableImported(id: Int, fromSchoolList: Boolean) {
        // An id of 0 or below (e.g. -1) keeps the current table shown and only reloads it.
        if (id > 0) SpUtils.getSp(getApplication()).edit().putInt(SHOW_TABLE_ID, id).apply()
        refresh()
    }

    /** The settings of the shown table. */
    fun getTableSettings(): TableConfig = tableConfig

    /** Reloads the schedule. */
    fun refresh() {
        viewModelScope.launch { loadSchedule() }
    }

    /** Shows the table with this id (0: the shown one again) and reloads it with its courses. */
    fun loadTable(id: Int) {
        if (id != 0) SpUtils.getSp(getApplication()).edit().putInt(SHOW_TABLE_ID, id).apply()
        refresh()
    }

    suspend fun getTableList(): List<TableBean> = tableDao.getTableList()

    /** The table with this id; throws when there is none. */
    suspend fun getTableById(id: Int): TableBean =
        tableDao.getTableById(id) ?: throw NoSuchElementException("no table $id")

    suspend fun getCourseListByTable(tableId: Int): List<CourseBean> = courseDao.getCourseByTable(tableId)

    /** The slots of course [id] at this day, first period, length and week type. */
    suspend fun getCoursesById(id: Int, tableId: Int, day: Int, startNode: Int, step: Int, type: Int): List<CourseDetailBean> =
        courseDao.getDetailsByBase(id, tableId).filter {
            it.day == day && it.startNode == startNode && it.step == step && it.type == type
        }

    /** The loaded courses that take place in [week] on [day] during any of periods [startNode]..[endNode]. */
    fun getCollisionCourses(week: Int, day: Int, startNode: Int, endNode: Int): List<CourseBean> =
        courseMap[day].orEmpty().filter {
            // The queried periods are inclusive, while a course's are half-open. A course at 3
            // with step 2 (periods 3..4) collides with the query 4..5.
            it.inWeek(week) && it.startNode <= endNode && startNode < it.startNode + it.step
        }

    suspend fun insertCourseDetail(detail: CourseDetailBean) = courseDao.insertCourseDetail(detail)

    suspend fun deleteCourseDetail(detail: CourseDetailBean) = courseDao.deleteCourseDetail(detail)

    /** Takes [week] out of the course's slot; the other weeks stay as before. */
    suspend fun deleteCourseInWeek(course: CourseBean, week: Int) {
        val detail = ScheduleUtils.courseBeanToDetailBean(course)
        courseDao.deleteCourseDetail(detail)
        // Taking week 5 out of weeks 1..16 leaves 1..4 and 6..16. In week 1, the empty "before"
        // part 1..0 is dropped by hasWeeks.
        val before = detail.copy(endWeek = week - 1)
        val after = detail.copy(startWeek = week + 1)
        listOf(before, after).filter { it.hasWeeks() }.forEach { courseDao.insertCourseDetail(it) }
        // The course itself is deleted once no slot is left.
        deleteCourseIfEmpty(course)
    }

    /** Takes the shown week and all later ones out of the course's slot. */
    suspend fun deleteCourseAfterWeek(course: CourseBean) {
        val week = shownWeek
        val detail = ScheduleUtils.courseBeanToDetailBean(course)
        courseDao.deleteCourseDetail(detail)
        // From week 1 nothing is left. A slot that ends before the shown week is put back
        // unchanged.
        detail.copy(endWeek = minOf(detail.endWeek, week - 1)).takeIf { it.hasWeeks() }
            ?.let { courseDao.insertCourseDetail(it) }
        deleteCourseIfEmpty(course)
    }

    /** Deletes the course with all its slots. */
    suspend fun deleteCourseById(id: Int, tableId: Int) = courseDao.deleteCourseBase(id, tableId)

    /** Stores the level the course was given to win over its conflicts. */
    suspend fun updateCourseLevel(course: CourseBean) = courseDao.updateCourseLevel(
        course.tableId, course.id, course.day, course.startNode, course.startWeek, course.type, course.level
    )

    /** The shown table with its courses as JSON, as the export page reads it. */
    suspend fun getScheduleInfo(table: TableBean): String = Gson().toJson(
        mapOf(
            "table" to table,
            "timeList" to db.timeDetailDao().getTimeList(table.timeTable),
            "courseList" to courseDao.getCourseByTable(table.id)
        )
    )

    /** The table with this id, or a new one under that id. */
    suspend fun loadTableOrNew(id: Int): TableBean = tableDao.getTableById(id) ?: TableBean(id)

    /** Stores the table and returns it with its courses as the export ([getScheduleInfo]). */
    suspend fun saveTable(table: TableBean): String {
        tableDao.updateTable(table)
        return getScheduleInfo(table)
    }

    /** Shows the table with this id. */
    fun changeTable(id: Int) {
        SpUtils.getSp(getApplication()).edit().putInt(SHOW_TABLE_ID, id).apply()
        refresh()
    }

    /** Reloads the shown table after table [id] was imported into. */
    fun updateTable(id: Int, fromSchoolList: Boolean) {
        refresh()
    }

    /** The week of today in the shown table (1 in its first week). */
    fun currentWeek(): Int = ScheduleUtils.getCurrentWeek(tableConfig.startDate)

    private suspend fun deleteCourseIfEmpty(course: CourseBean) {
        if (courseDao.getDetailsByBase(course.id, course.tableId).isEmpty()) {
            courseDao.deleteCourseBase(course.id, course.tableId)
        }
    }

    /**
     * Type 1 means odd weeks, type 2 even weeks, any other type every week. A reversed range
     * (start > end) has no weeks.
     */
    private fun CourseDetailBean.hasWeeks() = (startWeek..endWeek).any { week ->
        when (type) {
            1 -> week % 2 == 1
            2 -> week % 2 == 0
            else -> true
        }
    }

    companion object {
        const val SHOW_TABLE_ID = "show_table_id"
    }
}
