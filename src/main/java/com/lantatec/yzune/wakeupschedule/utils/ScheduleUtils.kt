package com.lantatec.yzune.wakeupschedule.utils

import android.content.Context
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/** Weeks, dates and times of a course table. Table start dates are written "yyyy-M-d". */
object ScheduleUtils {
    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-M-d")
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")

    /** The week of [date] in a table whose week 1 begins on [startDate] (0 or less before it). */
    fun getWeek(startDate: String, date: LocalDate): Int {
        // A start date not in "yyyy-M-d" makes parse throw.
        val days = ChronoUnit.DAYS.between(LocalDate.parse(startDate, dateFormat), date)
        // floorDiv rounds days before the start down. Example: 6 days after gives week 1, 7 gives
        // week 2, 1 day before gives week 0, and 8 days before gives week -1.
        return Math.floorDiv(days, 7L).toInt() + 1
    }

    fun getCurrentWeek(startDate: String): Int = getWeek(startDate, LocalDate.now())

    /** The date ("yyyy-M-d") of [day] (1 Monday .. 7 Sunday) in [week]. */
    fun getDateString(startDate: String, week: Int, day: Int): String =
        LocalDate.parse(startDate, dateFormat).plusDays((week - 1) * 7L + day - 1).format(dateFormat)

    /** The short name of [day] (1 Monday .. 7 Sunday). */
    fun getWeekText(context: Context, day: Int): String =
        context.resources.getStringArray(R.array.array_course_day_short)[(day - 1).mod(7)]

    /** The clock time ("HH:mm") [minutes] after [startTime]. */
    fun calculateEndTime(startTime: String, minutes: Int): String =
        LocalTime.parse(startTime, timeFormat).plusMinutes(minutes.toLong()).format(timeFormat)

    /** The courses of the shown table that take place on [date]. */
    suspend fun getCourses(context: Context, date: LocalDate): List<CourseBean> {
        // The table id is 1 when the preference is unset.
        val tableId = SpUtils.getSp(context).getInt(ScheduleViewModel.SHOW_TABLE_ID, 1)
        val week = getWeek(TableConfig(context, tableId).startDate, date)
        return AppDatabase.getDatabase(context).courseDao().getCourseByTable(tableId)
            .filter { it.day == date.dayOfWeek.value && it.inWeek(week) }
    }

    /**
     * The start and end (epoch millis) of [course] on the day of [dateTime]: its own times, or the
     * times of its first and last period in the table's time table.
     */
    suspend fun getCourseTimeRange(context: Context, course: CourseBean, dateTime: LocalDateTime): Pair<Long, Long> {
        val (start, end) = if (course.ownTime) {
            course.startTime to course.endTime
        } else {
            val db = AppDatabase.getDatabase(context)
            // With no such table, time table 1 is used.
            val timeTable = db.tableDao().getTableById(course.tableId)?.timeTable ?: 1
            val times = db.timeDetailDao().getTimeList(timeTable).associateBy { it.node }
            (times[course.startNode]?.startTime ?: "00:00") to (times[course.startNode + course.step - 1]?.endTime ?: "00:00")
        }
        val date = dateTime.toLocalDate()
        // Both times go on dateTime's date in the device zone. A time not written "HH:mm" makes
        // parse throw.
        fun millis(time: String) = LocalTime.parse(time, timeFormat).atDate(date)
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        return millis(start) to millis(end)
    }

    /** The stored slot of a shown course. */
    fun courseBeanToDetailBean(course: CourseBean) = with(course) {
        CourseDetailBean(
            id, day, room, teacher, startNode, step, startWeek, endWeek, type, tableId,
            ownTime = ownTime, startTime = startTime, endTime = endTime, level = level,
            courseNote = courseNote, weekNotes = weekNotes
        )
    }
}
