package com.homework.fastad.common.tool

import android.annotation.SuppressLint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import motion.ClickMotion

/** Binds a click that carries where it went down and up, ignoring repeats within 500 ms. */
object ClickBinder {
    @SuppressLint("ClickableViewAccessibility")
    fun bindDebouncedTouch(view: View, onClick: (ClickMotion) -> Unit) {
        // This state is shared by both listeners of this view. Binding again replaces both
        // listeners and starts from scratch.
        var down = floatArrayOf(0f, 0f)
        var up = floatArrayOf(0f, 0f)
        var last = 0L
        view.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> down = floatArrayOf(event.x, event.y)
                MotionEvent.ACTION_UP -> up = floatArrayOf(event.x, event.y)
            }
            // Returns false so the touch still reaches the view's click handling; this listener
            // only records positions.
            false
        }
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // The first click always passes, since last starts at 0. A second click within 500 ms
            // is dropped, not queued, so clicks at 0 and 300 ms make one call.
            if (last != 0L && now - last < 500) return@setOnClickListener
            last = now
            // Carries the last down and up positions seen; before any touch they are 0, 0.
            onClick(ClickMotion(down[0], down[1], up[0], up[1]))
        }
    }

    fun bindClick(view: View?, onClick: (ClickMotion) -> Unit) {
        view?.let { bindDebouncedTouch(it, onClick) }
    }

    /**
     * A slide on the view (at least 40 dp, fewer the higher the sensitivity, and at most maxAngle
     * degrees off vertical, as the splash's slide is an upward one; 0 sets no limit) counts as a
     * click of area 3; with hotAreaClick a tap counts too, as area 1.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindSlide(sensitivity: Int, view: View?, hotAreaClick: Boolean, maxAngle: Int, onClick: (ClickMotion, Int) -> Unit) {
        view ?: return
        // A sensitivity below 1 counts as 1. At density 3 and sensitivity 2, the slide needs 60
        // px.
        val min = 40 * view.resources.displayMetrics.density / sensitivity.coerceAtLeast(1)
        var downX = 0f
        var downY = 0f
        view.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    val motion = ClickMotion(downX, downY, event.x, event.y)
                    val dist = Math.hypot((event.x - downX).toDouble(), (event.y - downY).toDouble())
                    // Taking abs on both axes measures the angle from vertical: a straight slide
                    // is 0° and a sideways one is 90°.
                    val angle = Math.toDegrees(Math.atan2(Math.abs(event.x - downX).toDouble(), Math.abs(event.y - downY).toDouble()))
                    // A long slide outside the angle is dropped, not taken as a tap. A short one
                    // is a tap only with hotAreaClick.
                    if (dist >= min) { if (maxAngle <= 0 || angle <= maxAngle) onClick(motion, 3) } else if (hotAreaClick) onClick(motion, 1)
                }
            }
            // Consumes every event, so a click listener on this view does not fire.
            true
        }
    }
}
