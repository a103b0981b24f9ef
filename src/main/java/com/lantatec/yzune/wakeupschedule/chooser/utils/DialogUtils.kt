package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.app.Activity
import android.app.AlertDialog
import androidx.core.util.Consumer
import com.lantatec.yzune.wakeupschedule.R

/** Dialogs of the login screens. */
object DialogUtils {
    /** Asks to accept the agreement and privacy policy; [callback] gets whether the user agreed. */
    @JvmStatic
    fun showPrivacyDialog(activity: Activity, callback: Consumer<Boolean>) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.login_privacy_title)
            .setMessage(AgreementUtils.getAgreementText(activity))
            .setPositiveButton(R.string.login_privacy_agree) { _, _ -> callback.accept(true) }
            .setNegativeButton(R.string.login_privacy_disagree) { _, _ -> callback.accept(false) }
            .show()
    }
}
