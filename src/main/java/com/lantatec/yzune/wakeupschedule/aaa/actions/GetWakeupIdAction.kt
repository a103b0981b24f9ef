/*
 * Answers a plugin call with the shown table's tid and the current week number. The id lookup runs
 * on the IO dispatcher. The week is then computed on the main thread from the activity-scoped view
 * model's table config start date, and both go to the callback. When there is no usable activity,
 * the callback is never called.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import android.app.Activity
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import com.syronix.action.model.HYWakeup_getWakeupIdModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import plugincallback.ActionCallback
import plugin.PluginCall

class GetWakeupIdAction {
    fun onPluginAction(
        call: PluginCall,
        params: HYWakeup_getWakeupIdModel.Param,
        callback: ActionCallback,
    ) {
        val activity = call.getActivity() ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        if (activity !is FragmentActivity) return
        val model by activity.viewModels<ScheduleViewModel>()
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val tid = withContext(Dispatchers.IO) {
                getTid(activity, model)
            }
            val result = HYWakeup_getWakeupIdModel.Result()
            result.id = tid
            // The week comes from model.tableConfig.startDate, read after the IO lookup finishes,
            // not from the table loaded in getTid.
            result.currentWeek = ScheduleUtils.getCurrentWeek(model.tableConfig.startDate)
            callback.onResult(result)
        }
    }

    // Returns an empty id when the shown table has no courses
    private suspend fun getTid(activity: Activity, model: ScheduleViewModel): String {
        val tableId = SpUtils.getSp(activity).getInt("show_table_id", 1)
        // The courses are only counted here, and the table's own row is read separately through
        // the model's tableDao.
        return AppDatabase.getDatabase(activity.applicationContext).courseDao()
            .getCourseByTable(tableId).let {
                if (it.isEmpty())
                    // Because let is inline, this return exits getTid itself, so the table lookup
                    // below is skipped.
                    return ""
                // An id of "" is also returned when no table has this id or its tid is null.
                model.tableDao.getTableById(tableId)?.tid ?: ""
            }
    }
}
