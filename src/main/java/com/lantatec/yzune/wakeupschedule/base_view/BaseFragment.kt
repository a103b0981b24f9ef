package com.lantatec.yzune.wakeupschedule.base_view

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch as launchIn

/** A page whose coroutines run on the main thread and are cancelled when it is destroyed. */
abstract class BaseFragment : Fragment(), CoroutineScope by MainScope() {

    /** Runs [block] on the page's main-thread scope. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launchIn(block = block)

    override fun onDestroy() {
        // Cancels every coroutine launched through the page. After this the scope can't start new
        // ones; they are cancelled at once.
        cancel()
        super.onDestroy()
    }
}
