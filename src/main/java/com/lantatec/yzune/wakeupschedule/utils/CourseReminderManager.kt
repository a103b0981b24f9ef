/*
 * Turns today's courses and calendar events into wake-up alarms and, when those fire, into
 * notifications. scheduleTodayRemindersSync cancels the alarms its previous run recorded, blocks
 * the calling thread on the database, sets one alarm per upcoming reminder, and stores each as an
 * "action|code" key in the settings file. The receiver hands each fired intent to onCourseReminder
 * or onCalendarReminder, which post the notification and may set a second alarm that hides it. All
 * request codes for a reminder derive from one id: the reminder alarm uses id, the hide alarm id +
 * 1, and the cancel action id + 2.
 */
package com.lantatec.yzune.wakeupschedule.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import com.lantatec.yzune.wakeupschedule.receiver.CourseReminderNativeReceiver
import dateutils.CalendarDateUtils
import kotlinx.coroutines.runBlocking
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

/**
 * Reminders of today's courses and calendar events, as alarms that reach
 * [CourseReminderNativeReceiver], which hands each action back here:
 * - a course: [ACTION_REMIND_COURSE] "reminder_min" minutes (a preference, 20 unless set) before
 *   it starts posts a countdown notification; [ACTION_HIDE_REMINDER_COUNTDOWN] at its start hides it;
 * - an event: [ACTION_REMIND_CALENDAR] at its reminder time (notificationType, see [reminderLabel])
 *   posts a notification; with its countdown push on, the countdown notification comes
 *   countdownPushNotifyTime minutes before the start and [ACTION_HIDE_CALENDAR_COUNTDOWN] hides it
 *   countdownDismissPushTime minutes after the start;
 * - each notification's "cancel" action ([ACTION_CANCEL_REMINDER]) takes it away.
 */
object CourseReminderManager {
    /**
     * Besides routing in the receiver, the action is part of a PendingIntent's identity (extras
     * are not), so two alarms with the same request code but different actions don't replace each
     * other.
     */
    const val ACTION_REMIND_CALENDAR = "WAKEUP_REMIND_CALENDAR_NATIVE"
    const val ACTION_REMIND_COURSE = "WAKEUP_REMIND_COURSE_NATIVE"
    const val ACTION_HIDE_REMINDER_COUNTDOWN = "WAKEUP_HIDE_REMINDER_COUNTDOWN_NATIVE"
    const val ACTION_HIDE_CALENDAR_COUNTDOWN = "WAKEUP_HIDE_CALENDAR_COUNTDOWN_NATIVE"
    const val ACTION_CANCEL_REMINDER = "WAKEUP_CANCEL_REMINDER"

    const val CHANNEL_ID = "course_reminder"
    const val EXTRA_NOTIFICATION_ID = "notification_id"
    const val EXTRA_TITLE = "title"
    const val EXTRA_CONTENT = "content"
    const val EXTRA_START = "start_time"
    const val EXTRA_COUNTDOWN = "countdown"

    /**
     * Holds the "action|code" keys of the reminder alarms set by the last run, read back to cancel
     * them.
     */
    private const val KEY_REQUEST_CODES = "reminder_request_codes"
    private const val MINUTE = 60_000L

    /** Minutes before the start for each notificationType (0: no reminder). */
    private val reminderMinutes = intArrayOf(-1, 0, 5, 15, 30, 60, 1440)
    /**
     * Parallel to reminderMinutes: a notificationType indexes both arrays, and index 0 is the
     * no-reminder choice.
     */
    private val reminderLabels = arrayOf("不提醒", "开始时", "提前5分钟", "提前15分钟", "提前30分钟", "提前1小时", "提前1天")

    /**
     * A type outside 0..6, e.g. 9 or -1, gets label 0.
     */
    fun reminderLabel(notificationType: Int): String = reminderLabels.getOrElse(notificationType) { reminderLabels[0] }

    fun reminderOptions(): Array<String> = reminderLabels

    /**
     * Sets today's alarms anew (the alarms set before are cancelled): one per course and per
     * event with a reminder whose time is still to come. Waits for the database.
     */
    fun scheduleTodayRemindersSync(context: Context) {
        val app = context.applicationContext
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val sp = SpUtils.getSp(app)
        // Rebuilding each old PendingIntent from its action and code matches the one set before,
        // which cancel needs. broadcast adds the same receiver class, and extras play no part in
        // matching.
        sp.getStringSet(KEY_REQUEST_CODES, emptySet()).orEmpty().forEach { key ->
            val (action, code) = key.split('|')
            alarmManager.cancel(broadcast(app, code.toInt(), Intent(action)))
        }
        // Keys of this run's alarms; they replace the stored set once scheduling ends.
        val codes = mutableSetOf<String>()
        val now = System.currentTimeMillis()
        fun schedule(at: Long, code: Int, intent: Intent) {
            // Past times are neither set nor recorded: with a 20-minute lead, an 08:00 course
            // scheduled at 07:50 gets no alarm. set is inexact, so the system may deliver it a
            // little late.
            if (at < now) return
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, broadcast(app, code, intent))
            codes += "${intent.action}|$code"
        }
        runBlocking {
            // A stored lead of 0 or less becomes 15 minutes.
            val reminderMin = sp.getInt("reminder_min", 20).let { if (it > 0) it else 15 }
            for (course in ScheduleUtils.getCourses(app, LocalDate.now())) {
                val (start, end) = ScheduleUtils.getCourseTimeRange(app, course, LocalDateTime.now())
                // Built only from the course's slot, so the same course gets the same id on every
                // run.
                val id = "course-${course.id}-${course.tableId}-${course.day}-${course.startNode}".hashCode()
                val content = listOfNotNull(timeText(start, end), course.room?.takeIf { it.isNotEmpty() }).joinToString(" ")
                // With the 20-minute default, an 08:00 course alarms at 07:40; course reminders
                // always count down.
                schedule(start - reminderMin * MINUTE, id, reminderIntent(ACTION_REMIND_COURSE, id, course.courseName, content, start, true))
            }
            val today = System.currentTimeMillis()
            val events = AppDatabase.getDatabase(app).manualCalendarDao().getCalendarsByDate(
                CalendarDateUtils.formatDate(today), CalendarDateUtils.formatStartTime(today),
                CalendarDateUtils.formatEndTime(today), CalendarDateUtils.getWeekDay(today)
            )
            for (event in events) {
                val (start, end) = CalendarDateUtils.getRepeatTimeRange(today, event.startTime, event.endTime, event.repeatType)
                val countdown = event.countdownPushSwitch == 1
                // Lead in minutes: a countdown uses its own notify time whatever the
                // notificationType. Otherwise type 3 gives 15 minutes and type 1 fires at the
                // start; a type past the table falls to 0, and type 0 or less sets no alarm.
                val before = when {
                    countdown -> event.countdownPushNotifyTime
                    event.notificationType > 0 -> reminderMinutes.getOrElse(event.notificationType) { 0 }
                    else -> continue
                }
                val id = event.calendarId.hashCode()
                schedule(start - before * MINUTE, id,
                    reminderIntent(ACTION_REMIND_CALENDAR, id, event.name, eventText(event, start, end), start, countdown)
                        .putExtra("dismiss_minutes", event.countdownDismissPushTime))
            }
        }
        sp.edit().putStringSet(KEY_REQUEST_CODES, codes).apply()
        // On that maker's phones the week's course reminders also go to its reminder capsule.
        if (Build.MANUFACTURER.equals("HONOR", ignoreCase = true)) {
            // REPLACE drops a queued or running job of the same name, so back-to-back scheduling
            // leaves one worker run.
            WorkManager.getInstance(app).enqueueUniqueWork(
                "honor_dynamic_island", ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.from(HonorDynamicIslandNotificationWorker::class.java)
            )
        }
    }

    /** An event's reminder: its notification, and with a countdown the alarm that hides it. */
    fun onCalendarReminder(context: Context, intent: Intent) {
        val id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        notify(context, intent)
        if (intent.getBooleanExtra(EXTRA_COUNTDOWN, false)) {
            // Hide time is the start plus dismiss_minutes (15 when the extra is missing): a 10:00
            // start with 10 minutes hides at 10:10.
            val hideAt = intent.getLongExtra(EXTRA_START, 0) + intent.getIntExtra("dismiss_minutes", 15) * MINUTE
            // This alarm isn't stored under KEY_REQUEST_CODES, so a later scheduling run does not
            // cancel it.
            setAlarm(context, hideAt, id + 1, Intent(ACTION_HIDE_CALENDAR_COUNTDOWN).putExtra(EXTRA_NOTIFICATION_ID, id))
        }
    }

    /** A course's reminder: a countdown to its start, hidden when it starts. */
    fun onCourseReminder(context: Context, intent: Intent) {
        val id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        notify(context, intent)
        // The hide alarm is set at the course start; if the reminder was delivered after the
        // start, AlarmManager fires the past-due alarm right away.
        setAlarm(context, intent.getLongExtra(EXTRA_START, 0), id + 1,
            Intent(ACTION_HIDE_REMINDER_COUNTDOWN).putExtra(EXTRA_NOTIFICATION_ID, id))
    }

    /**
     * Both hide actions only cancel the notification by its id.
     */
    fun hideReminderCountdown(context: Context, intent: Intent) = dismissNotification(context, intent)

    fun hideCalendarCountdown(context: Context, intent: Intent) = dismissNotification(context, intent)

    /** Takes the reminder's notification away. */
    fun dismissNotification(context: Context, intent: Intent) {
        manager(context).cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0))
    }

    private fun timeText(start: Long, end: Long) = "${CalendarDateUtils.formatTime(start)}-${CalendarDateUtils.formatTime(end)}"

    /**
     * All-day events show the all-day label in place of the time; empty parts are dropped before
     * joining.
     */
    private fun eventText(event: ManualCalendarBean, start: Long, end: Long) =
        listOf(if (event.isAllDay == 1) "全天" else timeText(start, end), event.location).filter { it.isNotEmpty() }.joinToString(" ")

    private fun reminderIntent(action: String, id: Int, title: String, content: String, start: Long, countdown: Boolean) =
        Intent(action)
            .putExtra(EXTRA_NOTIFICATION_ID, id)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_CONTENT, content)
            .putExtra(EXTRA_START, start)
            .putExtra(EXTRA_COUNTDOWN, countdown)

    /**
     * setClass makes the intent explicit to the receiver and also changes the passed intent.
     * FLAG_UPDATE_CURRENT lets a matching PendingIntent take the new extras; FLAG_IMMUTABLE is
     * required from Android 12 on.
     */
    private fun broadcast(context: Context, code: Int, intent: Intent): PendingIntent =
        PendingIntent.getBroadcast(
            context, code, intent.setClass(context, CourseReminderNativeReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    private fun setAlarm(context: Context, at: Long, code: Int, intent: Intent) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, broadcast(context.applicationContext, code, intent))
    }

    private fun manager(context: Context): NotificationManager {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is made once, on Android 8 and later; after that its importance is the
        // user's to change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        return manager
    }

    private fun notify(context: Context, intent: Intent) {
        val id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        val start = intent.getLongExtra(EXTRA_START, 0)
        // The cancel action's request code is id + 2, which stays clear of the reminder (id) and
        // hide (id + 1) alarms.
        val cancel = broadcast(context.applicationContext, id + 2, Intent(ACTION_CANCEL_REMINDER).putExtra(EXTRA_NOTIFICATION_ID, id))
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_tab_calendar)
            .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
            .setContentText(intent.getStringExtra(EXTRA_CONTENT))
            .setAutoCancel(true)
            .addAction(0, context.getString(R.string.reminder_cancel), cancel)
        if (intent.getBooleanExtra(EXTRA_COUNTDOWN, false)) {
            // A countdown shows a chronometer running down to the start time and is ongoing, so it
            // can't be swiped away; the hide alarm or the cancel action removes it.
            builder.setWhen(start).setShowWhen(true).setUsesChronometer(true).setChronometerCountDown(true).setOngoing(true)
        }
        manager(context).notify(id, builder.build())
    }
}
