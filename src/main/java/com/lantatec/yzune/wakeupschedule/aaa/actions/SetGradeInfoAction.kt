package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.baidu.homework.common.net.Net
import com.lantatec.yzune.wakeupschedule.aaa.v1.Userupdate
import com.syronix.action.model.HYWakeup_setGradeInfoModel
import plugincallback.ActionCallback
import plugin.PluginCall

class SetGradeInfoAction {
    /**
     * Sends the page's grade and school to the server; its reply is stored and answered by
     * [GradeInfoUpdateCallback], a failed request by [GradeInfoErrorCallback].
     */
    fun onPluginAction(
        call: PluginCall,
        params: HYWakeup_setGradeInfoModel.Param,
        callback: ActionCallback,
    ){
        val activity = call.activity ?: return
        Net.request(activity, Userupdate.UserupdateRequest.create(params.gradeId, params.gradeName, params.schoolId, params.schoolName),
            GradeInfoUpdateCallback(activity, params, callback), GradeInfoErrorCallback(callback))
    }
}
