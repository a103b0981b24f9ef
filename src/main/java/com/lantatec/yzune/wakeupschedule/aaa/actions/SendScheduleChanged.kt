/*
 * Signals a course change by sending 0 on the view model's channel, which may suspend.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel

internal suspend fun sendScheduleChanged(scheduleViewModel: ScheduleViewModel) {
    scheduleViewModel.courseChangeChannel.send(0)
}
