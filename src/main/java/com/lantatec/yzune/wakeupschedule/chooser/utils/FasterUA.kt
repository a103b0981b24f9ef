/*
 * Warms up web components once: the first updateUA call launches a coroutine that waits three
 * seconds, touches CookieManager on a background thread, then runs GlobalWebView.prepare(true) on
 * the main thread, logging each step's duration.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.os.SystemClock
import android.webkit.CookieManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

object FasterUA {

    private var uaUpdated = false

    fun updateUA() {
        if (!uaUpdated) {
            // Set before the launch, so every later call returns at once; nothing in this object
            // resets it.
            uaUpdated = true
            CoroutineScope(Dispatchers.Default).launch {
                delay(3000)
                val start = SystemClock.elapsedRealtime()
                // initializes the cookie store off the main thread
                CookieManager.getInstance()
                Logger.d("FasterUA", "UA CookieManager in %d ms", SystemClock.elapsedRealtime() - start)
                withContext(Dispatchers.Main) {
                    val start2 = SystemClock.elapsedRealtime()
                    GlobalWebView.prepare(true)
                    Logger.d("FasterUA", "UA updated in %d ms", SystemClock.elapsedRealtime() - start2)
                }
            }
        }
    }

}
