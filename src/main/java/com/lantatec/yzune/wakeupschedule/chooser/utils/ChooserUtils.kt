package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.app.Activity
import android.view.WindowManager

object ChooserUtils {
    /** Resizes the window above the soft keyboard, so a page's inputs stay in view. */
    @JvmStatic
    fun adjustForKeyboard(activity: Activity) {
        // Replaces whatever soft input mode the window had before.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
