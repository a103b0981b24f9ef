package com.lantatec.yzune.wakeupschedule.course_add

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.bean.CourseEditBean
import com.lantatec.yzune.wakeupschedule.bean.TimeBean
import com.lantatec.yzune.wakeupschedule.utils.getPrefs

/**
 * The course form's state, kept by the activity: the course ([courseBase]) and its time slots
 * ([editList], each a day, nodes and a set of weeks), and their saving to the course tables.
 */
class AddCourseViewModel(application: Application) : AndroidViewModel(application) {
    private val courseDao = AppDatabase.getDatabase(application).courseDao()

    /**
     * Id -1 marks a course not stored yet; saveCourse gives it [newId].
     */
    val courseBase = CourseBaseBean(-1, "", "", 0)
    val editList = mutableListOf<CourseEditBean>()

    /** True while the course keeps its id; false once another course of the same name is looked up. */
    var saveUpdateFlag = true
    var newId = -1
    var tableId = 0
    var maxWeek = 20
    var maxNodes = 20

    /**
     * Read from the prefs key "show_table_id", 1 when unset.
     */
    val defaultTableId: Int get() = getApplication<Application>().getPrefs().getInt("show_table_id", 1)
    /**
     * A table id of 0 or less counts as unset.
     */
    val tableIdOrDefault: Int get() = if (tableId > 0) tableId else defaultTableId

    /** A new course in [tableId] with one slot on [day], nodes [start]..[end], in every week. */
    fun initDefault(tableId: Int, day: Int, start: Int, end: Int) {
        // A table id already set on the view model wins over the argument.
        courseBase.tableId = if (this.tableId > 0) this.tableId else tableId
        editList.clear()
        // maxOf keeps the end node at or after the start: start 3 with end 2 gives nodes 3..3. The
        // weeks are 1..maxWeek, for example 1..20.
        editList.add(
            CourseEditBean(
                time = MutableLiveData(TimeBean(day, start, maxOf(start, end))),
                weekList = MutableLiveData(ArrayList((1..maxWeek).toList())),
                tableId = courseBase.tableId
            )
        )
    }

    suspend fun loadCourseBase(id: Int): CourseBaseBean? = courseDao.getCourseBase(id, tableIdOrDefault)

    /** One form item per stored slot of the course. */
    suspend fun loadCourseItems(id: Int, tableId: Int) {
        // Type 0 keeps every week of the range, 1 the odd and 2 the even ones: weeks 3..9 with
        // type 2 give 4, 6, 8. The end node is startNode + step - 1, so start 3 with step 2 gives
        // 3..4.
        courseDao.getDetailsByBase(id, tableId).forEach { d ->
            val weeks = (d.startWeek..d.endWeek).filter { d.type == 0 || it % 2 == d.type % 2 }
            editList.add(
                CourseEditBean(
                    id = d.id, time = MutableLiveData(TimeBean(d.day, d.startNode, d.startNode + d.step - 1)),
                    room = d.room, teacher = d.teacher, weekList = MutableLiveData(ArrayList(weeks)),
                    tableId = d.tableId, level = d.level, ownTime = d.ownTime, startTime = d.startTime,
                    endTime = d.endTime, courseNote = d.courseNote, weekNotes = d.weekNotes
                )
            )
        }
    }

    /** A course of the same name in the table, whose id a new course takes. */
    suspend fun loadExistingCourse(): CourseBaseBean? =
        courseDao.getCourseBaseByName(courseBase.courseName, courseBase.tableId).also { saveUpdateFlag = true }

    /**
     * Null when the table has no course yet.
     */
    suspend fun allocateNewId(): Int? = courseDao.getMaxCourseId(courseBase.tableId)

    /**
     * Writes the course and its slots. A course that is neither stored nor found by name takes
     * [newId]; a new course found by name ([existed]) adds its slots to that course's; an edited
     * one has its slots replaced.
     */
    suspend fun saveCourse(existed: Boolean) {
        // The id must be set before the slots are built, since every slot row carries
        // courseBase.id.
        if (courseBase.id == -1 && !existed) courseBase.id = newId
        val details = editList.flatMap { toDetails(it) }
        // The slots go in under REPLACE; the course row itself is left as it is.
        if (existed) {
            courseDao.insertCourseDetails(details)
        } else if (courseDao.getCourseBase(courseBase.id, courseBase.tableId) != null) {
            courseDao.updateCourse(courseBase, details)
        } else {
            courseDao.insertCourse(courseBase, details)
        }
    }

    /** 0 when [weeks] are every week of their range, 1 when all odd, 2 when all even, else -1. */
    fun getWeekType(weeks: List<Int>): Int {
        // getWeekType reads the range from first() and last(), so [weeks] must be sorted. [1, 3,
        // 5] gives 1; [2, 3] gives 0; [1, 2, 4] gives -1; a single week gives 0.
        if (weeks.isEmpty()) return -1
        val range = weeks.first()..weeks.last()
        return when {
            weeks.size == range.count() -> 0
            weeks.all { it % 2 == 1 } && weeks.size == range.count { it % 2 == 1 } -> 1
            weeks.all { it % 2 == 0 } && weeks.size == range.count { it % 2 == 0 } -> 2
            else -> -1
        }
    }

    /** The slot rows of one item: one row a run of weeks that [getWeekType] can tell. */
    private fun toDetails(item: CourseEditBean): List<CourseDetailBean> {
        // A missing time falls back to TimeBean()'s defaults.
        val time = item.time.value ?: TimeBean()
        // Sorted because the week type and the runs read the first and last weeks. With no weeks
        // the item yields no rows.
        val weeks = item.weekList.value.orEmpty().sorted()
        val runs = mutableListOf<List<Int>>()
        // A list of one type stays one row. Any other list is split into runs of consecutive
        // weeks: [1, 2, 3, 6, 8] gives 1..3, 6..6 and 8..8.
        if (getWeekType(weeks) != -1) runs.add(weeks) else weeks.forEach { w ->
            val last = runs.lastOrNull()
            if (last != null && last.last() + 1 == w) runs[runs.lastIndex] = last + w else runs.add(listOf(w))
        }
        return runs.map { run ->
            val type = getWeekType(run).let { if (run.size == 1) 0 else it }
            // The step is the count of nodes: nodes 3..4 give a step of 2.
            CourseDetailBean(
                courseBase.id, time.day, item.room, item.teacher, time.startNode,
                time.endNode - time.startNode + 1, run.first(), run.last(), type, courseBase.tableId,
                item.ownTime, item.startTime, item.endTime, item.level, item.courseNote, item.weekNotes
            )
        }
    }
}
