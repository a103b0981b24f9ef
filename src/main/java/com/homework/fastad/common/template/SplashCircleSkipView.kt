/*
 * Draws a round skip button: a white filled circle, a progress ring for the remaining countdown,
 * and the centered label on top. updateCountdown turns remaining and total time into a fraction
 * from 0 to 1 and triggers a redraw. onDraw then sweeps the ring that fraction of a full turn, so
 * the ring shrinks as time runs out.
 */
package com.homework.fastad.common.template

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import display.DensityUtil as DensityUtils

@SuppressLint("AppCompatCustomView")
class SplashCircleSkipView(context: Context) : TextView(context) {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFEB56.toInt()
        style = Paint.Style.STROKE
        strokeWidth = DensityUtils.dpToPx(context, 2f).toFloat()
        strokeCap = Paint.Cap.ROUND
    }

    private val arcBounds = RectF()
    /**
     * Starts at 1, so the full ring shows until the first updateCountdown call.
     */
    private var progress = 1f

    init {
        gravity = Gravity.CENTER
        includeFontPadding = false
        text = "跳过"
        setTextColor(Color.BLACK)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
    }

    public override fun onDraw(canvas: Canvas) {
        // Uses the smaller side so the circle fits a non-square view: 80 by 60 pixels gives radius
        // 30.
        val circleRadius = width.coerceAtMost(height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, circleRadius, fillPaint)

        // Progress ring drawn clockwise from the top, inset so the stroke stays inside the circle.
        val inset = progressPaint.strokeWidth / 2f + DensityUtils.dpToPx(context, 1f)
        arcBounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(
            arcBounds,
            -90f,
            progress * 360f,
            false,
            progressPaint
        )
        // The superclass draws the text after the shapes, which keeps the label above the circle
        // and ring.
        super.onDraw(canvas)
    }

    fun updateCountdown(remainingMs: Long, totalMs: Long) {
        // A non-positive total gives an empty ring; otherwise 1500 of 3000 ms gives 0.5, and
        // remaining time beyond the total clamps to 1.
        progress = (if (totalMs <= 0L) 0f else remainingMs.coerceAtLeast(0L).toFloat() / totalMs)
            .coerceIn(0f, 1f)
        invalidate()
    }
}
