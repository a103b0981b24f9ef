package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.syronix.action.model.HYWakeup_showLoginModel
import plugincallback.ActionCallback
import plugin.PluginCall

class ShowLoginAction {
    /**
     * The body is empty, so no login is launched and the callback is never answered.
     */
    fun onPluginAction(
        call: PluginCall,
        params: HYWakeup_showLoginModel.Param,
        callback: ActionCallback,
    ) {

    }
}
