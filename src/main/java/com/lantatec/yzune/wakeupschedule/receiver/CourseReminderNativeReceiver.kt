/*
 * Routes reminder broadcasts by action string to CourseReminderManager. It handles calendar and
 * course reminders, hides either countdown, and dismisses a notification. Each branch passes the
 * same context and intent straight through. Any other action, or a null one, is logged and then
 * matches no branch.
 */
package com.lantatec.yzune.wakeupschedule.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lantatec.yzune.wakeupschedule.chooser.utils.LogUtils
import com.lantatec.yzune.wakeupschedule.utils.CourseReminderManager

/**
 * 基于原生通知及UI的上课通知接收者
 */
class CourseReminderNativeReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LogUtils.d("CourseReminderNativeReceiver", "onReceive action: "+ intent.action)
        // The sender must put exactly these action strings on the intent; an unmatched action
        // gives no error and does nothing.
        when (intent.action) {
            // 日历提醒
            "WAKEUP_REMIND_CALENDAR_NATIVE" -> {
                CourseReminderManager.onCalendarReminder(context, intent)
            }

            // 课程提醒
            "WAKEUP_REMIND_COURSE_NATIVE" -> {
                CourseReminderManager.onCourseReminder(context, intent)
            }

            // 隐藏课程提醒倒计时
            "WAKEUP_HIDE_REMINDER_COUNTDOWN_NATIVE" -> {
                CourseReminderManager.hideReminderCountdown(context, intent)
            }

            // 隐藏日历倒计时
            "WAKEUP_HIDE_CALENDAR_COUNTDOWN_NATIVE" -> {
                CourseReminderManager.hideCalendarCountdown(context, intent)
            }

            "WAKEUP_CANCEL_REMINDER" -> {
                CourseReminderManager.dismissNotification(context, intent)
            }
        }
    }

    companion object
}
