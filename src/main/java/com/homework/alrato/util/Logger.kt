package com.homework.alrato.util

import android.os.Build
import android.util.Log
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentLinkedQueue
import debug.AppDebug

/**
 * 内部日志工具类
 */
object Logger {

    // 内存日志
    val logBuffer = ConcurrentLinkedQueue<String>()

    @JvmStatic
    fun debug(message: String) {
        log(Log.DEBUG, message)
    }

    @JvmStatic
    fun info(message: String) {
        log(Log.INFO, message)
    }

    @JvmStatic
    fun warn(message: String) {
        log(Log.WARN, message)
    }

    @JvmStatic
    fun error(message: String) {
        log(Log.ERROR, message)
    }

    fun addToBuffer(msg: String?) {
        try {
            // Lines are only buffered on API 26 and later, since LocalTime is used; older devices
            // keep the buffer empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val now = LocalTime.now()
                val dtf = DateTimeFormatter.ofPattern("HH:mm:ss")
                val formatted = now.format(dtf)
                // The milliseconds are not zero-padded, so 7 ms prints as "12:00:01-7" and 234 ms
                // prints as "12:00:01-234".
                val ms = System.currentTimeMillis() % 1000
                val line = "$formatted-$ms : $msg"

                // 限制最大行数为 500
                val max = 500
                // When the buffer is full, the oldest line is dropped so it holds at most about
                // 500 recent lines.
                if (logBuffer.size >= max) {
                    logBuffer.poll()
                }
                logBuffer.add(line)
            }
        } catch (ignored: Exception) {
            // 忽略格式化错误
        }
    }

    // 延迟计算消息的方法
    @JvmStatic
    fun debugLazy(message: () -> String) {
        // The lambda runs only in debug mode, so building the message costs nothing otherwise.
        if (AppDebug.Settings.isDebugEnabled()) {
            debug(message())
        }
    }

    @JvmStatic
    fun infoLazy(message: () -> String) {
        if (AppDebug.Settings.isDebugEnabled()) {
            info(message())
        }
    }

    @JvmStatic
    fun warnLazy(message: () -> String) {
        if (AppDebug.Settings.isDebugEnabled()) {
            warn(message())
        }
    }

    @JvmStatic
    fun errorLazy(message: () -> String) {
        if (AppDebug.Settings.isDebugEnabled()) {
            error(message())
        }
    }

    /**
     * Nothing is sent to Logcat here; messages only reach the in-memory buffer.
     */
    fun log(priority: Int, msg: String?) {
        // Outside debug mode every level is discarded, including errors.
        if (!AppDebug.Settings.isDebugEnabled()) return
        if (msg == null) return

        // 仅录入 info 及以上级别
        if (priority >= Log.INFO) {
            addToBuffer(msg)
        }
    }
}
