/*
 * Opens the system settings screen with request code 100 when the page names a permission. The
 * named permission type itself is not used, and the callback is never answered.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import android.app.Activity
import com.syronix.action.model.HYWakeup_setPermissionsModel
import plugincallback.ActionCallback
import plugin.PluginCall
import permission.PermissionChecker

class SettingPermissionAction {
    fun onPluginAction(
        call: PluginCall,
        params: HYWakeup_setPermissionsModel.Param,
        callback: ActionCallback,
    ) {
        val activity = call.getActivity() ?: return
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        val permissionType = params.permission
        if (permissionType.isNullOrEmpty()) {
            return
        }

        PermissionChecker.openSettings(activity, 100)
    }

    companion object
}
