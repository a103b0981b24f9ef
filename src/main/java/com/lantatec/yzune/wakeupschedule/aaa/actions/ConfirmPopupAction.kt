/*
 * Shows a two-button confirmation dialog for a plugin call and reports the choice through the
 * callback as a Result whose res is 1 for confirm and 0 otherwise. showConfirmPopup first checks
 * that the call's activity is alive. showDialog then inflates the layout, fills the title and
 * button texts from the params, and shows a dialog that cannot be cancelled. Each button dismisses
 * the dialog, sends an analytics event and reports its value. A missing or dying activity, a
 * dialog that does not appear, or a thrown error reports 0 instead.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import com.lantatec.yzune.wakeupschedule.R
import com.syronix.action.model.HYWakeup_confirmPopupModel
import plugincallback.ActionCallback
import tracking.EventTracker as Analytics
import com.lantatec.yzune.wakeupschedule.databinding.DialogConfirmPopupBinding
import plugin.PluginCall

class ConfirmPopupAction {

    /**
     * Both flags must be false before a dialog is built against this activity.
     */
    fun isActivityAlive(activity: Activity): Boolean {
        return !activity.isDestroyed && !activity.isFinishing
    }

    fun showConfirmPopup(
        call: PluginCall, params: HYWakeup_confirmPopupModel.Param, callback: ActionCallback
    ) {
        // Wraps a value in a fresh Result, so every exit path reports through the same callback.
        val sendResult = { res: Long ->
            val result = HYWakeup_confirmPopupModel.Result()
            result.res = res
            callback.onResult(result)
        }
        val activity = call.getActivity()
        if (activity == null || !isActivityAlive(activity)) {
            sendResult(0)
            return
        }

        // Any throwable that escapes showDialog becomes a 0 result instead of reaching the caller.
        try {
            if (!isActivityAlive(activity)) {
                sendResult(0)
                return
            }
            showDialog(activity, params, sendResult)
        } catch (e: Throwable) {
            sendResult(0)
        }
    }

    fun showDialog(
        activity: Activity,
        param: HYWakeup_confirmPopupModel.Param,
        function: (Long) -> Unit
    ) {
        var dialog: Dialog? = null
        try {
            val binding = DialogConfirmPopupBinding.inflate(activity.layoutInflater)
            dialog = Dialog(activity, R.style.CommonDialogStyle)
            dialog.setContentView(binding.root)
            // Back presses and outside touches cannot close the dialog, so while it shows only the
            // two buttons produce a result.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)

            // Null texts from the params are shown as empty strings.
            binding.tvTitle.text = param.title ?: ""
            binding.btnCancel.text = param.cancelText ?: ""
            binding.btnCancel.setOnClickListener { onCancelClick(dialog, function, it) }
            binding.btnConfirm.text = param.confirmText ?: ""
            binding.btnConfirm.setOnClickListener { onConfirmClick(dialog, function, it) }

            dialog.show()
            // If the dialog is not showing after show(), no button can be pressed, so 0 is
            // reported right away.
            if (!dialog.isShowing) {
                function(0)
                return
            }
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // This event is sent only after the dialog has been confirmed as showing.
            Analytics.onEvent("KMJ_005")
        } catch (e: Throwable) {
            // A dialog already on screen is dismissed, so its buttons cannot report again after
            // the 0 below.
            try {
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
            } catch (ignored: Throwable) {
                // the result is still reported below
            }
            function(0)
        }
    }

    private fun onConfirmClick(
        dialog: Dialog, function: (Long) -> Unit, @Suppress("UNUSED_PARAMETER") view: View?
    ) {
        // The dialog is dismissed before the callback runs, so it is gone when the caller sees the
        // result.
        dialog.dismiss()
        Analytics.onEvent("KMJ_006")
        function(1)
    }

    private fun onCancelClick(
        dialog: Dialog, function: (Long) -> Unit, @Suppress("UNUSED_PARAMETER") view: View?
    ) {
        dialog.dismiss()
        Analytics.onEvent("KMJ_007")
        function(0)
    }

    companion object
}
