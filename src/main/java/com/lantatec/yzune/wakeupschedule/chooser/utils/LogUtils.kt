package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.util.Log

/** Debug log lines under a tag. */
object LogUtils {
    @JvmStatic
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.orEmpty())
    }

    @JvmStatic
    fun debug(tag: String, msg: String?) = d(tag, msg)

    @JvmStatic
    fun log(tag: String, msg: String?) = d(tag, msg)
}
