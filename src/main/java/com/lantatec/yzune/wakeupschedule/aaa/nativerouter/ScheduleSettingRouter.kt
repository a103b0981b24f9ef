/*
 * Opens the native page named by the parameters' page URL. On an OK result it makes every open
 * schedule screen reload its table. Nothing is opened if the host activity is finishing. The
 * plugin call hands out the request code used to start the page and routes the matching result
 * back to this callback.
 */
package com.lantatec.yzune.wakeupschedule.aaa.nativerouter

import android.app.Activity
import androidx.activity.viewModels
import com.lantatec.yzune.wakeupschedule.PageIntentHelper
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.chooser.utils.ActivityTransitions
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.syronix.action.model.HYWakeup_openNativePageModel
import com.dradenor.activity.result.ActivityResult
import com.dradenor.activity.result.ActivityResultCallback
import plugin.PluginCall

class ScheduleSettingRouter(
    private val pluginCall: PluginCall,
    private val activity: Activity,
    private val params: HYWakeup_openNativePageModel.Param
) :
    ActivityTransitions() {
    override fun dealOpenNative() {
        if (activity.isFinishing) {
            return
        }
        pluginCall.startActivityForResult(object : ActivityResultCallback {
            override fun onRequestCodeGet(code: Int) {
                // The intent is built from params.pageUrl alone, so the target page depends only
                // on that URL.
                val intent = PageIntentHelper.createIntent(activity, params.pageUrl)
                activity.startActivityForResult(intent, code)
            }

            override fun onActivityResult(result: ActivityResult) {
                // A cancelled or failed result leaves all schedule screens unchanged.
                if (result.resultCode == Activity.RESULT_OK) {
                    BaseApplication.getActivities().forEach {
                        if (it is ScheduleActivity) {
                            val viewModel by it.viewModels<ScheduleViewModel>()
                            // Each ScheduleActivity among the application's open activities
                            // reloads with argument 0.
                            viewModel.loadTable(0)
                        }
                    }
                }
            }
        })
    }
}
