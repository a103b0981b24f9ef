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
        var down = floatArrayOf(0f, 0f)
        var up = floatArrayOf(0f, 0f)
        var last = 0L
        view.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> down = floatArrayOf(event.x, event.y)
                MotionEvent.ACTION_UP -> up = floatArrayOf(event.x, event.y)
            }
            false
        }
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last != 0L && now - last < 500) return@setOnClickListener
            last = now
            onClick(ClickMotion(down[0], down[1], up[0], up[1]))
        }
    }
}
