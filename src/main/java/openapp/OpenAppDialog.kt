package openapp

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** Asks the user before a page's link leaves the app for another app. */
object OpenAppDialog {
    /** The app config of a page's `appScheme`, or null when it names none. */
    @JvmStatic
    fun parseConfig(appScheme: String?): OpenAppConfig? =
        appScheme?.trim()?.takeIf { it.isNotEmpty() }?.let { OpenAppConfig(it) }

    /** Shows the question; [onOpen] runs when the user agrees. */
    @JvmStatic
    fun show(activity: Activity, config: OpenAppConfig, onOpen: (OpenAppConfig) -> Unit) {
        // Cancel only closes the dialog; onOpen runs only from the positive button.
        AlertDialog.Builder(activity)
            .setMessage("即将离开课程表，打开其他应用")
            .setNegativeButton("取消", null)
            .setPositiveButton("打开") { _, _ -> onOpen(config) }
            .show()
    }
}
