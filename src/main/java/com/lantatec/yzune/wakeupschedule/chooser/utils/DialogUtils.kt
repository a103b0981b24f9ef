package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import androidx.core.util.Consumer
import appupdate.AppUpdateService
import callback.Callback
import com.lantatec.yzune.wakeupschedule.R

/** Dialogs of the login screens, and the update dialog of the start. */
object DialogUtils {
    interface DismissCallback {
        fun onDismiss()
    }

    interface CompleteCallback {
        fun onComplete()
    }

    /**
     * Checks the app store for a newer version. With one, [onDialog] gets the update dialog (not shown
     * yet; [onDismiss] hears when it goes); [onComplete] comes when the check is done. [fromUser]: a
     * check the user asked for, told when there is nothing newer.
     */
    @JvmStatic
    fun show(activity: Activity, fromUser: Boolean, onDismiss: DismissCallback, onDialog: Callback<Dialog>, onComplete: CompleteCallback) {
        // A version that can't be read is passed on as null.
        val current = runCatching { activity.packageManager.getPackageInfo(activity.packageName, 0).versionName }.getOrNull()
        val newer = AppUpdateService.newerVersion(current)
        if (newer != null) {
            val dialog = AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, newer))
                .setMessage(AppUpdateService.releaseNotes())
                .setPositiveButton(R.string.update_later, null)
                .create()
            dialog.setOnDismissListener { onDismiss.onDismiss() }
            // Whether and when the dialog shows is left to the caller; it isn't shown here.
            onDialog.callback(dialog)
        } else if (fromUser) {
            toast.ToastUtils.show(activity.getString(R.string.update_latest))
        }
        // Runs in both outcomes and before the dialog is shown or dismissed, so completion doesn't
        // mean the user has answered.
        onComplete.onComplete()
    }

    /** Asks to accept the agreement and privacy policy; [callback] gets whether the user agreed. */
    @JvmStatic
    fun showPrivacyDialog(activity: Activity, callback: Consumer<Boolean>) {
        // Closing by back or an outside tap answers nothing: callback runs only from the two
        // buttons.
        AlertDialog.Builder(activity)
            .setTitle(R.string.login_privacy_title)
            .setMessage(AgreementUtils.getAgreementText(activity))
            .setPositiveButton(R.string.login_privacy_agree) { _, _ -> callback.accept(true) }
            .setNegativeButton(R.string.login_privacy_disagree) { _, _ -> callback.accept(false) }
            .show()
    }
}
