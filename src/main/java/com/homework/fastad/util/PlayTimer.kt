package com.homework.fastad.util

import android.os.SystemClock

/** How long an ad has been watched: runs between start and stop, not while paused. */
class PlayTimer {
    private var playedMs = 0L
    /**
     * A value of -1 means not running: either never started, paused or stopped.
     */
    private var since = -1L

    fun start() {
        // Starting again throws away the earlier played time.
        playedMs = 0
        since = SystemClock.elapsedRealtime()
    }

    fun pause() {
        // A second pause, or a pause before start, adds nothing.
        if (since < 0) return
        playedMs += SystemClock.elapsedRealtime() - since
        since = -1
    }

    fun resume() {
        if (since < 0) since = SystemClock.elapsedRealtime()
    }

    /**
     * Stopping is a pause, so a later resume keeps counting. For example, start at 0, stop at
     * 3000, resume at 5000 and read at 6000 gives 4000.
     */
    fun stop() = pause()

    fun playedMillis(): Long = playedMs + if (since < 0) 0 else SystemClock.elapsedRealtime() - since
}
