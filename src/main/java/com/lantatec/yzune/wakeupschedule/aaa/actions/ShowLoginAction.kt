/*
 * Starts the login screen for the plugin page. Without an activity it returns at once, and the
 * callback is never answered.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.syronix.action.model.HYWakeup_showLoginModel
import plugincallback.ActionCallback
import plugin.PluginCall

class ShowLoginAction {
    /** Opens the login; [ShowLoginResultListener] answers the page with its result. */
    fun onPluginAction(
        call: PluginCall,
        params: HYWakeup_showLoginModel.Param,
        callback: ActionCallback,
    ) {
        val activity = call.getActivity() ?: return
        call.startActivityForResult(ShowLoginResultListener(activity, callback))
    }
}
