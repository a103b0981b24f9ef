package com.lantatec.yzune.wakeupschedule.manage

import androidx.lifecycle.ViewModelProvider
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel

/** Tells the open main screens that the schedule changed. */
object ManageHelper {
    /** [type] goes to each main screen's schedule change channel (0: its courses changed), which reloads the grid. */
    fun notifyUpdate(type: Int) {
        // Only main screens present in the application's activity list get the signal.
        BaseApplication.getActivities().filterIsInstance<ScheduleActivity>().forEach {
            // ViewModelProvider(it) returns the activity's own view model. trySend never suspends;
            // when the channel cannot take the value, it is not delivered.
            ViewModelProvider(it)[ScheduleViewModel::class.java].courseChangeChannel.trySend(type)
        }
    }
}
