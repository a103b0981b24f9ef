package dateutils

import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.CalendarBaseBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dates and times of calendar events, in the default time zone. Days are written "yyyyMMdd".
 * Repeat types: 0 none, 1 daily, 2 weekly, 3 monthly, 4 yearly (see RepeatType).
 */
object CalendarDateUtils {
    /**
     * 86,400,000 ms. Days with a daylight-saving shift are an hour shorter or longer, so endOfDay
     * adds a calendar day instead of this constant.
     */
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * Names and colors share indices 0..4; any other label falls back to index 0.
     */
    private val labelNames = arrayOf("默认", "考试", "作业", "活动", "其他")
    private val labelColors = arrayOf("#4A90E2", "#E8505B", "#F5A623", "#2EB872", "#9B59B6")

    /**
     * A new formatter on each call, since SimpleDateFormat holds state and is not thread-safe.
     */
    private fun format(pattern: String, millis: Long) = SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))

    private fun calendar(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }

    fun formatDate(millis: Long): String = format("yyyyMMdd", millis)

    fun formatDate(date: Date): String = formatDate(date.time)

    fun formatTime(millis: Long): String = format("HH:mm", millis)

    fun formatDateTime(millis: Long): String = format("yyyyMMddHHmm", millis)

    /** The same time with its minute set and seconds cleared. */
    fun withMinute(millis: Long, minute: Int): Long = calendar(millis).apply {
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    fun startOfDay(millis: Long): Long = calendar(millis).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Next midnight minus 1 ms; adding a calendar day keeps this right on days that are not 24
     * hours long.
     */
    fun endOfDay(millis: Long): Long = calendar(startOfDay(millis)).apply { add(Calendar.DATE, 1) }.timeInMillis - 1

    /** The first millisecond of the day that holds [millis]. */
    fun formatStartTime(millis: Long): Long = startOfDay(millis)

    /** The last millisecond of the day that holds [millis]. */
    fun formatEndTime(millis: Long): Long = endOfDay(millis)

    /**
     * Compares calendar days in the default zone: 23:59 and 00:01 of the next day are different
     * days.
     */
    fun isSameDay(first: Long, second: Long): Boolean = formatDate(first) == formatDate(second)

    /** Calendar.DAY_OF_WEEK of the day: 1 Sunday .. 7 Saturday. */
    fun getWeekDay(millis: Long): Int = calendar(millis).get(Calendar.DAY_OF_WEEK)

    /** The same time one day earlier. */
    fun getYesterdayTime(millis: Long): Long = calendar(millis).apply { add(Calendar.DATE, -1) }.timeInMillis

    /** Days from [from] to [to], both "yyyyMMdd" (negative when [to] is earlier). */
    fun daysBetween(to: String, from: String): Int {
        // A string not in "yyyyMMdd" form makes parse throw ParseException.
        val parser = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val start = parser.parse(from)!!.time
        val end = parser.parse(to)!!.time
        // Rounding absorbs a daylight-saving hour: a 23-hour span gives 23/24 ≈ 0.96, which counts
        // as 1 day.
        return Math.round((end - start).toDouble() / DAY_MILLIS).toInt()
    }

    /**
     * The time range of an event's occurrence on the day of [dayMillis]: a one-off event keeps
     * its own range; a repeating one starts at its own time of day on that day and lasts as long.
     */
    fun getRepeatTimeRange(dayMillis: Long, startTime: Long, endTime: Long, repeatType: Int): Pair<Long, Long> {
        // Repeat type 0 is a one-off event, whose stored range is already absolute.
        if (repeatType == 0) return startTime to endTime
        val start = calendar(startTime)
        // Takes the date from dayMillis and the time of day from startTime; a 09:30 start lasting
        // 90 minutes gives 09:30–11:00 on that day.
        val occurrence = calendar(dayMillis).apply {
            set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, start.get(Calendar.MINUTE))
            set(Calendar.SECOND, start.get(Calendar.SECOND))
            set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND))
        }.timeInMillis
        // The duration is kept, so a range that crosses midnight ends on the following day.
        return occurrence to occurrence + (endTime - startTime)
    }

    /**
     * The range of an item on the day of [dayMillis]: a manual event's occurrence (the one that
     * began the day before for a daily event carried over), any other item's own range.
     */
    fun getCalendarTimeRange(dayMillis: Long, bean: CalendarBaseBean, startTime: Long, endTime: Long): Pair<Long, Long> {
        if (bean !is ManualCalendarBean) return startTime to endTime
        // Today's part of a daily event that began yesterday belongs to yesterday's occurrence, so
        // its range is built from the day before.
        val day = if (bean.isDayRepeatStartYesterDayEndToday) getYesterdayTime(dayMillis) else dayMillis
        return getRepeatTimeRange(day, startTime, endTime, bean.repeatType)
    }

    fun getLabelName(label: Int): String = labelNames.getOrElse(label) { labelNames[0] }

    fun getLabelColor(label: Int): String = labelColors.getOrElse(label) { labelColors[0] }

    fun labelCount(): Int = labelNames.size
}
