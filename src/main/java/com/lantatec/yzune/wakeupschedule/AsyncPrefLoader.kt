/*
 * Records event names passed to logEvent on the main thread and keeps them as a de-duplicated
 * list, stored comma-joined in private preferences. On a later run, startPreload reads that list
 * back and hands each name to SharedPrefsLoader.load on a background executor. The state field
 * decides what happens to a new name. Before markStarted it is held in preStartLogs, after
 * markStarted it is queued to addLog on the executor, and after markStopped it is only logged.
 */
package com.lantatec.yzune.wakeupschedule

import android.content.Context
import android.os.Looper
import java.util.concurrent.ConcurrentSkipListSet
import executor.TaskExecutors
import executor.TaskExecutor
import logging.Logger

class AsyncPrefLoader {
    // 0: not started yet, 1: started, 2 or more: stopped
    var state = 0
    /**
     * Read and written only inside the synchronized addLog and saveLogs, under this instance's
     * lock.
     */
    val logs = mutableListOf<String>()
    val preStartLogs = ConcurrentSkipListSet<String>()
    /**
     * Built on first use by schedulePreload, logPreStart or getExecutor, which then share one
     * executor; createExecutor builds a separate one on every call.
     */
    val executorLazy = lazy {
        TaskExecutors.newExecutor("asyncPref", 6)
    }

    companion object {
        fun preload(target: AsyncPrefLoader) {
            val asyncPrefLoader = target
            try {
                asyncPrefLoader.preloadLogs()
            } catch (ignored: Throwable) {
                // preloading is best effort
            }
        }

        fun recordLog(target: AsyncPrefLoader, event: String) {
            target.addLog(event)
        }

        fun createExecutor(): TaskExecutor = TaskExecutors.newExecutor("asyncPref", 6)
    }

    fun loadSavedLogs(): List<String> {
        val sp = BaseApplication.getContext()
            .getSharedPreferences("AsyncPrefLoader", Context.MODE_PRIVATE)
        val content = sp.getString("prefs", "") ?: ""
        // A missing value gives an empty list, because the filter drops the empty piece that split
        // returns.
        return content.split(",").filter { it.isNotEmpty() }
    }

    fun schedulePreload() {
        executorLazy.value.execute {
            AsyncPrefLoader.preload(this@AsyncPrefLoader)
        }
    }

    @Synchronized
    fun addLog(event: String) {
        // Duplicates return before any write, so each name is stored once and preferences are
        // rewritten only when the list grows.
        if (logs.contains(event)) {
            return
        }
        Logger.i("USLaunch", "log.getSharedPreferences: %s", event)
        logs += event
        saveLogs()
    }

    @Synchronized
    fun saveLogs() {
        // The whole list is rewritten each time, for example [a, b] becomes "a,b", the form that
        // loadSavedLogs splits.
        val flat = logs.joinToString(",")
        BaseApplication.getContext()
            .getSharedPreferences("AsyncPrefLoader", Context.MODE_PRIVATE)
            .edit()
            .putString("prefs", flat)
            .apply()
    }

    fun startPreload() {
        try {
            schedulePreload()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun preloadLogs() {
        loadSavedLogs().forEach {
            SharedPrefsLoader.load(BaseApplication.getContext(), it)
            Logger.d("USLaunch", "asyncLoad: %s", it as Any)
        }
    }

    // Only accesses made on the main thread are recorded
    fun logPreStart(event: String) {
        // Calls made off the main thread return here, before state or the set is looked at.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return
        }
        if (preStartLogs.contains(event)) {
            return
        }
        if (state == 0) {
            preStartLogs += event
            Logger.d("USLaunch", "logSp prestart log: %s", event)
        } else if (state >= 2) {
            Logger.i("USLaunch", "logSp after stop log: %s", event)
        } else {
            // addLog runs on the executor, so its synchronized list update and preferences write
            // happen off the main thread.
            executorLazy.value.execute {
                AsyncPrefLoader.recordLog(this@AsyncPrefLoader, event)
            }
        }
    }

    fun getExecutor(): TaskExecutor = executorLazy.value

    fun logEvent(name: String) {
        try {
            logPreStart(name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun markStarted() {
        state = 1
    }

    fun markStopped() {
        state = 2
    }
}
