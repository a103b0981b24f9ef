package com.homework.fastad.util

import com.homework.fastad.core.MainThreadHolder

object AdTrackLog {
    /** Runs the block on the main thread after what is queued there. */
    @JvmStatic
    fun post(block: () -> Unit) {
        MainThreadHolder.getHandler().post { block() }
    }
}
