package com.homework.fastad.common.tool

import android.animation.ValueAnimator
import android.view.View

/** The two arrows of a "slide" hint move across the strip, one after the other, again and again. */
object SlideAnimUtil {
    fun startSlideAnim(arrow1: View, arrow2: View, width: Int, height: Int): Triple<ValueAnimator, ValueAnimator, View> {
        // Moves translationX from 0 to width over 1.2 s, starting over at 0 on each repeat.
        fun run(view: View, delay: Long) = ValueAnimator.ofFloat(0f, width.toFloat()).apply {
            duration = 1200
            startDelay = delay
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { view.translationX = it.animatedValue as Float }
            start()
        }
        // The second arrow starts 300 ms later. Both repeat forever until the returned animators
        // are cancelled.
        return Triple(run(arrow1, 0), run(arrow2, 300), arrow1)
    }
}
