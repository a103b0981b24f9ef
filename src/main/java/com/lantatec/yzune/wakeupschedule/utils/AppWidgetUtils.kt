/*
 * Keeps a broadcast receiver's work going past onReceive by taking a pending result, running the
 * block in a coroutine on the IO dispatcher, and then finishing that result. tryGoAsync chooses
 * this path or a plain synchronous call from a version check, so callers write the work only once.
 */
package com.lantatec.yzune.wakeupschedule.utils

import android.content.BroadcastReceiver
import com.lantatec.yzune.wakeupschedule.local_log.LogFileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import compat.AndroidVersionUtils
import report.ErrorReporter

fun BroadcastReceiver.goAsync(
    coroutineScope: CoroutineScope = AppWidgetUtils.myCoroutineScope,
    block: suspend () -> Unit,
    ) {
    LogFileManager.info("AppWidget goAsync start receiver=${javaClass.simpleName}")
    // Calls the platform's no-argument goAsync; the broadcast counts as unfinished until this
    // result is finished.
    val pendingResult = goAsync()
    coroutineScope.launch(Dispatchers.IO){
        // Because of finally, the pending result is finished even when block throws.
        try {
            block()
        } finally {
            // 如果存在waitToFinish方法，尝试触发等待所有异步任务完成
            if (AndroidVersionUtils.needsQueuedWorkWait()) {
                // Reflection failures are absorbed here, so a missing method only skips the wait.
                kotlin.runCatching {
                    Class.forName("android.app.QueuedWork")
                        .getDeclaredMethod("waitToFinish")
                        .apply { isAccessible = true }
                        .invoke(null)
                }
            }
            // 有一定概率会double finish,这里catch掉
            kotlin.runCatching {
                pendingResult?.finish()
                LogFileManager.info("AppWidget goAsync finish receiver=${this@goAsync.javaClass.simpleName}")
            }.onFailure {
                LogFileManager.error("AppWidget goAsync finish failed receiver=${this@goAsync.javaClass.simpleName} msg=${it.message}")
                ErrorReporter.report("goAsync double finish ", "widget_broadcast_double_finish", it)
            }
        }
    }
}

fun BroadcastReceiver.tryGoAsync(
    block: () -> Unit
) {
    LogFileManager.info("AppWidget tryGoAsync receiver=${javaClass.simpleName} async=${AndroidVersionUtils.useGoAsync()}")
    // On this path the block runs later on an IO thread, so it may not have finished when
    // tryGoAsync returns.
    if (AndroidVersionUtils.useGoAsync()) goAsync {
        block()
    } else {
        block()
    }
}
