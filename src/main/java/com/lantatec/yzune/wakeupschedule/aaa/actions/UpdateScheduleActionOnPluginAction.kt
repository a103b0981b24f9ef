/*
 * Imports a schedule string through the import view model and reports the outcome to the plugin
 * callback on the main thread. On success it also signals the schedule view model's channel and
 * sends an undo request. A nonzero import result or any thrown error reports success 0 and code 0.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import action.ActionCallback
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.lantatec.yzune.wakeupschedule.aaa.v1.Undo
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.schedule_import.ImportViewModel
import com.syronix.action.model.HYWakeup_updateScheduleModel
import kotlin.text.o000000O
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity must be a ComponentActivity, because both the view-model lookup and the
 * LifecycleOwner cast in the catch block rely on it.
 */
suspend fun runOnPluginAction(
    importViewModel: ImportViewModel,
    lastScheduleData: String,
    params: HYWakeup_updateScheduleModel.Param,
    activity: Activity,
    callback: ActionCallback
) {
    try {
        val newExport = lastScheduleData
        val data = newExport.o000000O()
        val res = importViewModel.importCourses(data)
        // Only a result of 0 counts as success; any other value returns early.
        if (res != 0) {
            withContext(Dispatchers.Main) {
                callback.onResult(HYWakeup_updateScheduleModel.Result().apply {
                    success = 0
                    code = 0
                })
            }
            return
        }
        withContext(Dispatchers.Main) {
            (activity as ComponentActivity).viewModels<ScheduleViewModel>().value.courseChangeChannel.send(0)
            callback.onResult(HYWakeup_updateScheduleModel.Result().apply {
                success = 1
                code = 1
            })
        }
        // A null id or sessionId is sent as an empty string.
        val body = Undo.UndoRequest.create("", "", "", params.id ?: "", params.sessionId ?: "")
        // The response and any error of this request are ignored
        Net.request(activity, body, object : Net.SuccessListener<Undo>() {
            override fun onResponse(response: Undo?) {
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError) {

            }
        })
    } catch (e: Throwable) {
        e.printStackTrace()
        (activity as LifecycleOwner).lifecycleScope.launch(Dispatchers.Main) {
            callback.onResult(HYWakeup_updateScheduleModel.Result().apply {
                success = 0
                code = 0
            })
        }
    }
}
