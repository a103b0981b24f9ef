package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.syronix.action.model.HYWakeup_setGradeInfoModel
import plugincallback.ActionCallback
import plugin.PluginCall

class SetGradeInfoAction {
    /**
     * The body is empty, so the callback is never answered.
     */
    fun onPluginAction(
        call: PluginCall,
        params: HYWakeup_setGradeInfoModel.Param,
        callback: ActionCallback,
    ){

    }
}
