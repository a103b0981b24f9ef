/*
 * Answers a plugin call with the export info text of the schedule table currently shown. The table
 * id comes from shared preferences, the table from the activity's ScheduleViewModel, and the text
 * from that model. The work runs on the IO dispatcher, and the result is returned to the callback
 * on the main thread.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import android.app.Activity
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import com.syronix.action.model.HYWakeup_getExportScheduleInfoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import plugincallback.ActionCallback
import plugin.PluginCall

class GetExportScheduleInfoAction {
    fun onPluginAction(
        call: PluginCall,
        param: HYWakeup_getExportScheduleInfoModel.Param,
        callback: ActionCallback,
    ) {
        // Returning here never calls the callback, so the caller gets no result; the same holds
        // for the two checks below.
        val activity = call.getActivity() ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        if (activity !is FragmentActivity) return
        // Here viewModels gives the ScheduleViewModel scoped to this activity, so other users of
        // that activity's model get the same instance.
        val model by activity.viewModels<ScheduleViewModel>()
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // The coroutine is tied to the activity's lifecycle, so it is cancelled with the
            // activity and the callback is then never reached.
            val info = withContext(Dispatchers.IO) {
                getScheduleData(activity, model)
            }
            // The activity may have gone away while the data was loading
            if (activity.isDestroyed || activity.isFinishing) return@launch
            val result = HYWakeup_getExportScheduleInfoModel.Result()
            result.result = info
            callback.onResult(result)
        }
    }

    private suspend fun getScheduleData(activity: Activity, model: ScheduleViewModel): String {
        // Table 1 is used when no shown table id has been stored.
        val tableId = SpUtils.getSp(activity).getInt("show_table_id", 1)
        val tableBean = model.getTableById(tableId)
        return model.getScheduleInfo(tableBean)
    }
}
