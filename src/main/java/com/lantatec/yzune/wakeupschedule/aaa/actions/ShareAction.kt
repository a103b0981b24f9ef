/*
 * Shares the page's text through the system chooser, with a fixed title, plain-text type and
 * FLAG_ACTIVITY_NEW_TASK. Nothing happens for a missing or finishing activity or for empty
 * content, and the callback is never answered.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import android.app.Activity
import android.content.Intent
import androidx.core.app.ShareCompat
import com.syronix.action.model.HYWakeup_systemShareModel
import plugincallback.ActionCallback
import plugin.PluginCall

class ShareAction {
    fun share(
        call: PluginCall, params: HYWakeup_systemShareModel.Param, callback: ActionCallback
    ) {
        val activity = call.getActivity() ?: return
        if (activity.isDestroyed || activity.isFinishing) return

        val shareContent = params.shareContent
        if (shareContent.isNullOrEmpty()) {
            return
        }

        val chooser = ShareCompat.IntentBuilder.from(activity)
            .setChooserTitle("WakeUp课程表分享码")
            .setText(shareContent)
            .setType("text/plain")
            .createChooserIntent()
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        activity.startActivity(chooser)
    }
}
