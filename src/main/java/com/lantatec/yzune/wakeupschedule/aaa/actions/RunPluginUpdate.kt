/*
 * Applies a plugin's schedule update. On the IO dispatcher it stamps the shown table's update time
 * and saves it, and keeps that save's result for the request's session. It then runs each content
 * entry through UpdateScheduleAction. The callback is answered once, with success and code 1 if
 * the action counted any success and 0 otherwise, before the action announces the change. An
 * exception before that answer produces a failure answer, and cancellation is then rethrown.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.chooser.utils.LogUtils
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import com.syronix.action.model.HYWakeup_updateScheduleModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import plugincallback.ActionCallback
import toast.ToastUtils

internal suspend fun runPluginUpdate(
    activity: Activity,
    params: HYWakeup_updateScheduleModel.Param,
    action: UpdateScheduleAction,
    callback: ActionCallback
) {
    // Guards against a second answer when notifyScheduleChanged throws after success was already
    // reported.
    var answered = false
    try {
        val viewModel = (activity as ComponentActivity).viewModels<ScheduleViewModel>().value

        // Touch the shown table's update time and keep the saved data of the session
        val lastScheduleData = withContext(Dispatchers.IO) {
            // Falls back to table id 1 when no shown table id is stored.
            val showTableId = SpUtils.getPreferences(BaseApplication.context).getInt("show_table_id", 1)
            val show = viewModel.loadTableOrNew(showTableId)
            show.updateTime = System.currentTimeMillis().toString()
            viewModel.saveTable(show)
        }

        if (params.sessionId.isNotEmpty()) {
            // Cleared first so the map holds only this session; an empty id leaves earlier entries
            // untouched.
            UpdateScheduleAction.lastScheduleDataMap.clear()
            UpdateScheduleAction.lastScheduleDataMap[params.sessionId] = lastScheduleData
        }

        params.content.forEach { content ->
            if (content.name.isNullOrEmpty() || content.args.isNullOrEmpty()) {
                ToastUtils.show(activity, "更新课表失败，数据异常")
                return@forEach
            }

            LogUtils.d("UpdateScheduleAction", "TYPE_UPDATE: content.name=${content.name}, args=${content.args}")

            action.executeAction(
                activity as FragmentActivity,
                content.name,
                content.args
            )
        }

        // For example, three entries with one success give 1, and none successful gives 0.
        val success = if (action.successCount > 0) {
            1L
        } else {
            0L
        }

        callback.onResult(
            HYWakeup_updateScheduleModel.Result().apply {
                this.success = success
                this.code = success
            }
        )
        answered = true

        action.notifyScheduleChanged(activity as FragmentActivity)
    } catch (e: Throwable) {
        e.printStackTrace()
        if (!answered) {
            callback.onResult(
                HYWakeup_updateScheduleModel.Result().apply {
                    this.success = 0L
                    this.code = 0L
                }
            )
        }
        // Rethrown after the failure answer so the coroutine's cancellation still propagates.
        if (e is CancellationException) throw e
    }
}
