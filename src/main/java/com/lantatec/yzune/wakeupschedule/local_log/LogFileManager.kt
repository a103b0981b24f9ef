package com.lantatec.yzune.wakeupschedule.local_log

import android.util.Log

/** The app's local log: info and error lines, written to the log under the tag `LogFileManager`. */
object LogFileManager {
    private const val TAG = "LogFileManager"

    /**
     * Goes to logcat only, at info level.
     */
    fun info(message: String) {
        Log.i(TAG, message)
    }

    /**
     * Goes to logcat only, at error level.
     */
    fun error(message: String) {
        Log.e(TAG, message)
    }
}
