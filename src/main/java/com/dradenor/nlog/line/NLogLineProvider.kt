/*
 * Numbers log lines from 1 upward, restarting at 1 once a timestamp is a full day past the stored
 * day start or before it. One lazily created instance keeps the counter and day start;
 * allocateLineNum passes each timestamp to it and logs the number.
 */
package com.dradenor.nlog.line

import com.dradenor.nlog.core.NLog
import java.util.concurrent.atomic.AtomicLong

internal class NLogLineProvider {

    private val lineCounter = AtomicLong(1)
    private var lastDayStart = DayBoundary.currentStart()

    /**
     * Example: with day start 0, now 86400000 triggers the reset, so this returns 1.
     */
    fun nextLineNum(now: Long): Long {
        if (isNewDay(now)) {
            lastDayStart = DayBoundary.startOf(now)
            lineCounter.set(1)
        }
        return lineCounter.getAndIncrement()
    }

    // A full day (86400000 ms) has passed since the stored day start, or the clock went back
    private fun isNewDay(now: Long): Boolean {
        val delta = now - lastDayStart
        return delta < 0 || delta >= 86400000L
    }

    companion object {

        private val provider = lazy { NLogLineProvider() }

        val instance: NLogLineProvider
            get() = provider.value

        fun allocateLineNum(timestamp: Long): Long {
            val lineNum = instance.nextLineNum(timestamp)
            NLog.provideLogger().info(
                "processName: lineNum: %d",
                lineNum
            )
            return lineNum
        }
    }
}
