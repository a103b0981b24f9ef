package com.homework.fastad.common.template

import android.os.Handler
import android.os.Looper

/** Countdowns of the reward pages, a tick a second on the main thread. */
object CountdownFactory {
    /** A running countdown; cancel stops its ticks and its finish. */
    class Countdown internal constructor(private var left: Long, private val onTick: (Long) -> Unit, private val onFinish: () -> Unit) : Runnable {
        /**
         * Bound to the main looper, so ticks and finish run on the main thread whatever thread
         * started the countdown.
         */
        private val handler = Handler(Looper.getMainLooper())

        private var finished = false

        override fun run() {
            // Counts down before the check. From 3 the ticks are 2 and 1, then onFinish three
            // seconds after start; onTick never sees 0.
            left--
            if (left <= 0) {
                finished = true
                onFinish()
                return
            }
            onTick(left)
            handler.postDelayed(this, 1000)
        }

        /** Starts (or starts again) the ticks. */
        fun start() = apply {
            handler.removeCallbacks(this)
            // With nothing left, it posts at once, so run() finishes on the next loop instead of a
            // second later.
            handler.postDelayed(this, if (left > 0) 1000 else 0)
        }

        fun cancel() {
            // Marked finished so that a later resume does not start it again.
            finished = true
            handler.removeCallbacks(this)
        }

        /** Holds the count where it is; resume goes on from there. */
        fun pause() = handler.removeCallbacks(this)

        fun resume() {
            if (!finished) start()
        }
    }

    /** Counts down from seconds: onTick with each second left, onFinish at zero. */
    fun countdown(seconds: Long, onTick: (Long) -> Unit, onFinish: () -> Unit): Countdown =
        Countdown(seconds, onTick, onFinish).start()
}
