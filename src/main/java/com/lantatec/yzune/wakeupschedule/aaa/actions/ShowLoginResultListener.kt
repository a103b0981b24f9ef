/*
 * Receives the login screen's outcome. The call first hands over a request code, which the
 * listener uses to start the login, and the result arrives later in onActivityResult.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import android.app.Activity
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.syronix.action.model.HYWakeup_showLoginModel
import com.dradenor.activity.result.ActivityResult
import com.dradenor.activity.result.ActivityResultCallback
import plugincallback.ActionCallback
import login.LoginLauncher

class ShowLoginResultListener(
    private val activity: Activity,
    private val callback: ActionCallback,
) : ActivityResultCallback {
    override fun onActivityResult(result: ActivityResult) {
        val re = HYWakeup_showLoginModel.Result()
        val resultCode = result.getResultCode()
        // Only result code 13 counts as success, and any open ScheduleActivity is then told
        // through onLoggedIn. Every other code answers success 0.
        if (resultCode == 13) {
            re.success = 1
            for (a in BaseApplication.getActivities()) {
                if (a is ScheduleActivity) {
                    a.onLoggedIn()
                }
            }
        } else {
            re.success = 0
        }
        callback.onResult(re)
    }

    override fun onRequestCodeGet(requestCode: Int) {
        LoginLauncher.startForResult(activity, requestCode)
    }
}
