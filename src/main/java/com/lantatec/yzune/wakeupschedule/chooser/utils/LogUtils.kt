package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.util.Log

/** Debug lines of the app, written to the log under the caller's tag. */
object LogUtils {
    @JvmStatic
    fun d(tag: String?, message: String?) {
        Log.d(tag ?: "LogUtils", message.orEmpty())
    }
}
