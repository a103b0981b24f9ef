package com.lantatec.yzune.wakeupschedule.base_view

import com.baidu.homework.activity.base.ZybBaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** A screen whose coroutines run on the main thread and are cancelled when it is destroyed. */
abstract class BaseActivity : ZybBaseActivity(), CoroutineScope by MainScope() {

    /** Runs [block] in the screen's scope. */
    fun launchTask(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

    override fun onDestroy() {
        // Cancels every coroutine of the screen before the activity tears down, so none of them
        // touches a destroyed screen.
        cancel()
        super.onDestroy()
    }
}
