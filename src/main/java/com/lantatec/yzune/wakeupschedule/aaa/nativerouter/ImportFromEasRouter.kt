/*
 * Opens the school list screen for an import and, when it returns OK, pushes the result into every
 * open schedule screen. When the host activity is itself a ScheduleActivity, no screen opens; it
 * only signals its view model's course change channel. Otherwise the plugin call supplies a
 * request code before the intent starts, and the same callback later receives that request's
 * result.
 */
package com.lantatec.yzune.wakeupschedule.aaa.nativerouter

import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.chooser.utils.ActivityTransitions
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.schedule_import.SchoolListActivity
import com.lantatec.yzune.wakeupschedule.utils.getSp
import com.dradenor.activity.result.ActivityResult
import com.dradenor.activity.result.ActivityResultCallback
import kotlinx.coroutines.launch
import plugin.PluginCall

class ImportFromEasRouter(private val pluginCall: PluginCall, private val activity: Activity) : ActivityTransitions() {
    override fun dealOpenNative() {
        // Nothing is opened or signalled while the host activity is finishing.
        if (activity.isFinishing) {
            return
        }
        // Returning here means a ScheduleActivity host never reaches the school list launch below.
        if (activity is ScheduleActivity) {
            val viewModel by activity.viewModels<ScheduleViewModel>()
            // The send is a suspending call, so it runs in the activity's lifecycle scope.
            activity.lifecycleScope.launch {
                viewModel.courseChangeChannel.send(true)
            }
            return
        }
        pluginCall.startActivityForResult(object : ActivityResultCallback {
            override fun onRequestCodeGet(code: Int) {
                val intent = Intent(activity, SchoolListActivity::class.java)
                activity.startActivityForResult(intent, code)
            }

            override fun onActivityResult(result: ActivityResult) {
                if (result.resultCode == Activity.RESULT_OK) {
                    // Every open ScheduleActivity gets the update, not only the one that started
                    // the request.
                    BaseApplication.getActivities().forEach { activity ->
                        if (activity is ScheduleActivity) {
                            val viewModel by activity.viewModels<ScheduleViewModel>()
                            // Falls back to -1 when the result has no data or no "id" extra.
                            val id = result.data?.getIntExtra("id", -1) ?: -1
                            // Switches tables only when the returned id differs from the stored
                            // "show_table_id", which reads as 1 when unset. For example, id 3
                            // against a stored 1 switches to table 3 before the update.
                            if (id != BaseApplication.instance.getSp().getInt("show_table_id", 1)) {
                                viewModel.changeTable(id)
                            }
                            // The flag is false unless the result carries "extra_from_school_list"
                            // set to true.
                            viewModel.updateTable(
                                id,
                                result.data?.getBooleanExtra("extra_from_school_list", false) == true
                            )
                        }
                    }
                }
            }
        })
    }
}
