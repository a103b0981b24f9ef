package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.util.Log

/** Debug lines of the app, written to the log under the caller's tag. */
object LogUtils {
    @JvmStatic
    fun d(tag: String?, msg: String?) {
        // A null tag falls back to "LogUtils"; a null message logs as empty.
        Log.d(tag ?: "LogUtils", msg.orEmpty())
    }

    /**
     * Alias of d.
     */
    @JvmStatic
    fun debug(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun log(tag: String?, msg: String?) = d(tag, msg)
}
