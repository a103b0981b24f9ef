/*
 * Holds the form for a course placed on a calendar date and turns it into table data. configure
 * runs once: it sets the table's limits, the week range and the start and end times, then loads
 * the edited course if there is one and snapshots the form for isModified. save turns the date and
 * repeat type into weekday and week-range slots through occurrences and maps the times onto the
 * time table's periods with nodesOf. It then writes the course and rebuilds today's reminders.
 * Weeks are counted from the table's start date, and all millis use the system time zone.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.utils.CourseReminderManager
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import dateutils.CalendarDateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The calendar-course form: a course of the table on a date, at its own times, once or repeating
 * (daily, weekly, monthly or yearly within the table's weeks). It is stored as a course whose slots
 * keep their own times; the label gives its colour.
 */
class AddCalendarCourseViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Posted after configure's load: Ready, or Error when the course being edited can't be read.
     */
    sealed class UiState {
        object Ready : UiState()
        data class Error(val message: String) : UiState()
    }

    /**
     * Posted by save, with the stored course or the reason nothing was stored.
     */
    sealed class SaveResult {
        data class Success(val course: CourseBean) : SaveResult()
        data class Error(val message: String) : SaveResult()
    }

    /**
     * saveStateLiveData carries the UiState from configure. loadStateLiveData carries the
     * SaveResult from save and is reset to null by clearLoadState.
     */
    val saveStateLiveData = MutableLiveData<UiState>()
    val loadStateLiveData = MutableLiveData<SaveResult?>()

    /**
     * timeFormat also builds the text that save stores as the slot's start and end times.
     */
    val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    val timeFormat = SimpleDateFormat("HH:mm", Locale.CHINA)

    private val courseDao = AppDatabase.getDatabase(application).courseDao()
    private val db = AppDatabase.getDatabase(application)

    private var courseName = ""
    private var room = ""
    private var courseNote = ""
    var isAllDay = false
    var startTime = 0L
    var endTime = 0L
    var repeatType = RepeatType.NONE
    var label = 0

    /** The earliest and latest time of day the picked times may take, when the form was given them. */
    var ownStartTime: Long? = null
        private set
    var ownEndTime: Long? = null
        private set

    /**
     * Set on the first configure call, so later calls change nothing and the form keeps its
     * values.
     */
    private var configured = false
    private var tableId = 1
    private var maxWeek = 20
    private var maxNode = 20
    /**
     * -1 means a new course. Any value of 0 or more is the id of the course being edited, and save
     * keeps that id.
     */
    private var editCourseId = -1
    private var weekRange: ClosedRange<LocalDate>? = null
    /**
     * The form's values right after configure's load, which isModified compares against.
     */
    private var snapshot: List<Any> = emptyList()

    fun getCourseName2(): String = courseName
    fun getRoom(): String = room
    fun getCourseNote(): String = courseNote
    fun setCourseName(value: String) { courseName = value }
    fun setRoom(value: String) { room = value }
    fun setCourseNote(value: String) { courseNote = value }

    fun configure(
        tableId: Int,
        maxWeek: Int,
        maxNode: Int,
        timestamp: Long,
        weekStart: String?,
        weekEnd: String?,
        editCourseId: Int,
        minSelectedStart: String?,
        minSelectedEnd: String?,
    ) {
        if (configured) return
        configured = true
        // Non-positive inputs fall back to table 1, 20 weeks and 20 periods.
        this.tableId = if (tableId > 0) tableId else 1
        this.maxWeek = if (maxWeek > 0) maxWeek else 20
        this.maxNode = if (maxNode > 0) maxNode else 20
        this.editCourseId = editCourseId
        // The table's first day, read in the yyyy-M-d pattern. It is the base of the default week
        // range and of the edited course's date.
        val tableStart = LocalDate.parse(TableConfig(getApplication(), this.tableId).startDate, tableDate)
        // Missing bounds default to the table's first day and the last day of its last week, which
        // with 20 weeks is 139 days after the start. A bound that fails to parse, or an end before
        // the start, leaves no range.
        weekRange = runCatching {
            val first = weekStart?.let { LocalDate.parse(it, tableDate) } ?: tableStart
            val last = weekEnd?.let { LocalDate.parse(it, tableDate) } ?: tableStart.plusDays(this.maxWeek * 7L - 1)
            if (last < first) null else first..last
        }.getOrNull()

        val date = toDate(timestamp)
        val from = minSelectedStart?.let { parseTime(it) }
        val to = minSelectedEnd?.let { parseTime(it) }
        // Both given times must parse. They then become the start and end and are kept as the own
        // bounds. Otherwise the course starts at the next full hour of that date and lasts an
        // hour, for example 15:00 to 16:00 when configured at 14:20.
        if (from != null && to != null) {
            ownStartTime = millis(date, from)
            ownEndTime = millis(date, to)
            startTime = ownStartTime!!
            endTime = ownEndTime!!
        } else {
            val start = LocalTime.now().withMinute(0).withSecond(0).withNano(0).plusHours(1)
            startTime = millis(date, start)
            endTime = startTime + HOUR
        }

        // The load runs before the snapshot so the snapshot holds the loaded course. A new course
        // is snapshotted with the defaults set above.
        viewModelScope.launch {
            if (editCourseId >= 0 && !load(editCourseId, tableStart)) {
                saveStateLiveData.value = UiState.Error("日程不存在")
                return@launch
            }
            snapshot = state()
            saveStateLiveData.value = UiState.Ready
        }
    }

    private suspend fun load(id: Int, tableStart: LocalDate): Boolean {
        // Returns false when the base or every slot is missing, and configure reports that as an
        // error.
        val base = courseDao.getCourseBase(id, tableId) ?: return false
        val details = courseDao.getDetailsByBase(id, tableId)
        // The earliest slot gives the date and times: week 2 day 5 (19) comes before week 3 day 2
        // (23).
        val detail = details.minByOrNull { it.startWeek * 7 + it.day } ?: return false
        courseName = base.courseName
        courseNote = base.note
        room = detail.room.orEmpty()
        // The label is the first index whose colour equals the stored colour, or 0 when none does.
        label = (0 until CalendarDateUtils.labelCount()).firstOrNull { CalendarDateUtils.getLabelColor(it) == base.color } ?: 0
        // For example, week 2 day 3 gives the table start plus 9 days.
        val date = tableStart.plusDays((detail.startWeek - 1) * 7L + detail.day - 1)
        // Only the exact 00:00 to 23:59 pair is read as all day, and an unparseable time becomes
        // midnight.
        isAllDay = detail.startTime == ALL_DAY_START && detail.endTime == ALL_DAY_END
        startTime = millis(date, parseTime(detail.startTime) ?: LocalTime.MIDNIGHT)
        endTime = millis(date, parseTime(detail.endTime) ?: LocalTime.MIDNIGHT)
        // Each candidate type is tried by setting repeatType and comparing its occurrences with
        // the stored slots as sets, and the first match wins. NONE comes before WEEKLY, so a
        // single slot in the last week reads as once. When nothing matches, a multi-week slot
        // falls back to weekly and a one-week slot to once.
        val slots = details.map { it.day to it.startWeek..it.endWeek }.toSet()
        repeatType = listOf(RepeatType.NONE, RepeatType.WEEKLY, RepeatType.DAILY, RepeatType.MONTHLY, RepeatType.YEARLY)
            .firstOrNull { repeatType = it; occurrences(date).toSet() == slots }
            ?: if (detail.endWeek > detail.startWeek) RepeatType.WEEKLY else RepeatType.NONE
        return true
    }

    /**
     * The fields compared for changes, in a fixed order. ownStartTime and ownEndTime are not among
     * them.
     */
    private fun state(): List<Any> = listOf(courseName, room, courseNote, isAllDay, startTime, endTime, repeatType, label)

    fun isModified(): Boolean = state() != snapshot

    fun clearLoadState() {
        loadStateLiveData.value = null
    }

    /** The dates of the table's weeks, or null when the table has none. */
    fun getWeekRange(): ClosedRange<LocalDate>? = weekRange

    /** Why the form can't be saved, or null. */
    fun validate(): String? {
        // The week is taken from the start date. The checks run on name, then times, then week,
        // and the first failure is returned. An all-day form skips the time check.
        val week = weekOf(toDate(startTime))
        return when {
            courseName.isBlank() -> "请输入日程名称"
            !isAllDay && endTime <= startTime -> "结束时间需晚于开始时间"
            week < 1 || week > maxWeek -> "日期不在课表的周数内"
            else -> null
        }
    }

    fun save() {
        // save does not call validate. Its only check is that occurrences gives at least one slot.
        viewModelScope.launch {
            val date = toDate(startTime)
            val from = if (isAllDay) ALL_DAY_START else timeFormat.format(startTime)
            val to = if (isAllDay) ALL_DAY_END else timeFormat.format(endTime)
            val (startNode, step) = nodesOf(from, to)
            // A new course takes the table's highest id plus one, or 1 in an empty table.
            val id = if (editCourseId >= 0) editCourseId else (courseDao.getMaxCourseId(tableId) ?: 0) + 1
            fun slot(day: Int, first: Int, last: Int) = CourseDetailBean(
                id, day, room, "", startNode, step, first, last, 0, tableId,
                ownTime = true, startTime = from, endTime = to
            )
            // One slot per occurrence, all sharing the id, room, periods and own times, each with
            // its own weekday and week range.
            val details = occurrences(date).map { (day, weeks) -> slot(day, weeks.first, weeks.last) }
            // Nothing is written when no occurrence falls within the table's weeks.
            if (details.isEmpty()) {
                loadStateLiveData.value = SaveResult.Error("日期不在课表的周数内")
                return@launch
            }
            val base = CourseBaseBean(id, courseName.trim(), CalendarDateUtils.getLabelColor(label), tableId, courseNote.trim())
            if (editCourseId >= 0) courseDao.updateCourse(base, details) else courseDao.insertCourse(base, details)
            // Today's reminders are rebuilt off the main thread after the write, so they include
            // this course.
            withContext(Dispatchers.IO) { CourseReminderManager.scheduleTodayRemindersSync(getApplication()) }
            // The result describes the course by its first slot only.
            val first = details.first()
            loadStateLiveData.value = SaveResult.Success(
                CourseBean(
                    id, base.courseName, first.day, room, "", startNode, step, first.startWeek, first.endWeek, 0,
                    base.color, tableId, true, from, to, note = base.note, source = 1
                )
            )
        }
    }

    /**
     * The slots of the course starting on [date], as a weekday (1 Monday .. 7 Sunday) and a range
     * of weeks each, by the repeat type, within the table's weeks.
     */
    fun occurrences(date: LocalDate): List<Pair<Int, IntRange>> {
        // Take a Wednesday start in week 5 with 20 weeks. DAILY gives Wednesday to Sunday for
        // weeks 5..20, and Monday and Tuesday for weeks 6..20, since those days of week 5 are
        // past. WEEKLY gives Wednesday for weeks 5..20.
        val week = weekOf(date)
        val day = date.dayOfWeek.value
        // Turns one date into a single-week slot, or null when its week lies outside 1..maxWeek.
        fun single(d: LocalDate) = weekOf(d).takeIf { it in 1..maxWeek }?.let { d.dayOfWeek.value to it..it }
        return when (repeatType) {
            RepeatType.DAILY -> (1..7).mapNotNull { d ->
                val first = if (d >= day) week else week + 1
                if (first in 1..maxWeek) d to first..maxWeek else null
            }
            RepeatType.WEEKLY -> if (week in 1..maxWeek) listOf(day to week..maxWeek) else emptyList()
            // Each step adds whole months to the original date, so the 31st of January gives the
            // last day of February and then the 31st of March again. Dates before week 1 are
            // dropped, and the sequence ends at the first date past the last week.
            RepeatType.MONTHLY -> generateSequence(0L) { it + 1 }.map { date.plusMonths(it) }
                .takeWhile { weekOf(it) <= maxWeek }.mapNotNull { single(it) }.toList()
            RepeatType.YEARLY -> generateSequence(0L) { it + 1 }.map { date.plusYears(it) }
                .takeWhile { weekOf(it) <= maxWeek }.mapNotNull { single(it) }.toList()
            else -> listOfNotNull(single(date))
        }
    }

    /** The periods of the time table that the times overlap, as (start period, count); (1, 1) when none. */
    private suspend fun nodesOf(from: String, to: String): Pair<Int, Int> {
        // An all-day course covers every period, from 1 to maxNode.
        if (from == ALL_DAY_START && to == ALL_DAY_END) return 1 to maxNode
        val timeTable = db.tableDao().getTableById(tableId)?.timeTable ?: 1
        // A period is kept when it overlaps the times, compared as text. With periods 08:00–08:45,
        // 08:55–09:40 and 10:00–10:45, the times 08:30 to 10:10 give (1, 3). The times 08:45 to
        // 08:55 touch no period and give (1, 1).
        val nodes = db.timeDetailDao().getTimeList(timeTable)
            .filter { it.node <= maxNode && it.endTime > from && it.startTime < to }
            .map { it.node }
        return if (nodes.isEmpty()) 1 to 1 else nodes.min() to nodes.max() - nodes.min() + 1
    }

    /**
     * Reads the table's start date again on each call.
     */
    private fun weekOf(date: LocalDate): Int =
        ScheduleUtils.getWeek(TableConfig(getApplication(), tableId).startDate, date)

    private fun toDate(millis: Long): LocalDate = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()

    private fun millis(date: LocalDate, time: LocalTime): Long =
        time.atDate(date).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /**
     * Any parse failure gives null.
     */
    private fun parseTime(text: String): LocalTime? = runCatching { LocalTime.parse(text, clock) }.getOrNull()

    private companion object {
        const val HOUR = 60 * 60 * 1000L
        // These two strings mark an all-day course when it is stored and identify one when it is
        // loaded, so they must stay in step with load's check.
        const val ALL_DAY_START = "00:00"
        const val ALL_DAY_END = "23:59"
        val tableDate: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-M-d")
        val clock: DateTimeFormatter = DateTimeFormatter.ofPattern("H:mm")
    }
}
