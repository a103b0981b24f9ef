/*
 * Turns a manual calendar event into the texts of its detail view for one day. CalendarDateUtils
 * supplies the occurrence's start and end for that day, and the other fields are copied from the
 * event or given labels.
 */
package calendardisplay

import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.RepeatType
import com.lantatec.yzune.wakeupschedule.utils.CourseReminderManager
import dateutils.CalendarDateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** What the detail of an event shows. */
data class CalendarDisplayData(
    val title: String,
    val timeText: String,
    val location: String,
    val isRepeat: Boolean,
    val frequency: String,
    val hasReminder: Boolean,
    val reminder: String?,
    val note: String,
    val color: String,
)

/** Builds the detail of an event's occurrence on the day of [timeInMillis]. */
class CalendarDisplayBuilder(private val timeInMillis: Long) {
    fun build(bean: ManualCalendarBean): CalendarDisplayData {
        val (start, end) = CalendarDateUtils.getCalendarTimeRange(timeInMillis, bean, bean.startTime, bean.endTime)
        val day = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
        // Four time texts. An all-day event shows its date, or its first and last dates, with 全天.
        // A timed event shows one date with both times when it starts and ends on the same day;
        // otherwise each end gets its own date and time.
        val timeText = if (bean.isAllDay == 1) {
            if (CalendarDateUtils.isSameDay(start, end)) "${day.format(Date(start))} 全天"
            else "${day.format(Date(start))} - ${day.format(Date(end))} 全天"
        } else if (CalendarDateUtils.isSameDay(start, end)) {
            "${day.format(Date(start))} ${CalendarDateUtils.formatTime(start)} - ${CalendarDateUtils.formatTime(end)}"
        } else {
            "${day.format(Date(start))} ${CalendarDateUtils.formatTime(start)} - ${day.format(Date(end))} ${CalendarDateUtils.formatTime(end)}"
        }
        // Any notificationType above 0 counts as a reminder, and only then is a reminder label
        // made; 0 or less gives null.
        val hasReminder = bean.notificationType > 0
        return CalendarDisplayData(
            title = bean.name,
            timeText = timeText,
            location = bean.location,
            isRepeat = bean.repeatType != RepeatType.NONE,
            frequency = RepeatType.label(bean.repeatType),
            hasReminder = hasReminder,
            reminder = if (hasReminder) CourseReminderManager.reminderLabel(bean.notificationType) else null,
            note = bean.note,
            color = bean.color,
        )
    }
}
