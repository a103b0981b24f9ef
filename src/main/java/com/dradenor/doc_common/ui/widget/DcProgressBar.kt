/*
 * Draws a horizontal pill-shaped progress bar. The constructor reads colors, progress and max from
 * XML attributes into two fill paints. onDraw paints the full rounded track, then a rounded fill
 * whose width is progress divided by max times the view width. setProgress stores a new value and
 * asks for a redraw through postInvalidate, which can be called from any thread. setMaxProgress
 * only stores its value, so the new max shows at the next redraw.
 */
package com.dradenor.doc_common.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.dradenor.doc_common.R

class DcProgressBar : View {
    private val progressColor: Int
    private val bgColor: Int
    private var progress: Float
    private var maxProgress: Float
    private val drawRectF = RectF()
    private val bgPaint = Paint()
    private val progressPaint = Paint()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    /**
     * The shorter constructors chain here with zero style defaults. Attributes missing from XML
     * fall back to a blue fill, a gray track, progress 0 and max 100.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.DcProgressBar,
            defStyleAttr,
            defStyleRes
        )
        progressColor = typedArray.getColor(R.styleable.DcProgressBar_progressColor, Color.BLUE)
        bgColor = typedArray.getColor(R.styleable.DcProgressBar_bgColor, Color.GRAY)
        progress = typedArray.getFloat(R.styleable.DcProgressBar_progress, 0f)
        maxProgress = typedArray.getFloat(R.styleable.DcProgressBar_max, 100f)
        typedArray.recycle()
        bgPaint.apply {
            style = Paint.Style.FILL
            color = bgColor
            isAntiAlias = true
        }
        progressPaint.apply {
            style = Paint.Style.FILL
            color = progressColor
            isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()
        // Half the height is used as the corner radius, so both ends of the bar are semicircles.
        val radius = height / 2
        drawRectF.set(0f, 0f, width, height)
        // bgPaint is also used to paint the fill below, so its color must be set back to the track
        // color on every draw.
        bgPaint.color = bgColor
        canvas?.drawRoundRect(drawRectF, radius, radius, bgPaint)

        // Example: progress 30 and max 100 on a bar 200 px wide and 20 px tall gives 60 px. The
        // coercion keeps values above max or below zero inside 0..width.
        val progressWidth = progress / maxProgress * width
        val clippedProgressWidth = progressWidth.coerceAtMost(width).coerceAtLeast(0f)

        bgPaint.color = progressColor
        // A fill no wider than the bar height cannot form a pill, so a full-height circle is drawn
        // at the left end instead. For example, progress 5 of 100 on 200 px gives 10 px, which is
        // at most 20, so a 20 px circle is drawn. The same happens at progress 0.
        if (clippedProgressWidth <= radius * 2) {
            canvas?.drawCircle(radius, radius, radius, bgPaint)
        } else {
            drawRectF.set(0f, 0f, clippedProgressWidth, height)
            canvas?.drawRoundRect(drawRectF, radius, radius, bgPaint)
        }
    }

    fun setMaxProgress(value: Float) {
        if (maxProgress == value) {
            return
        }
        maxProgress = value
    }

    /**
     * An equal value returns early and skips the redraw request.
     */
    fun setProgress(value: Float) {
        if (progress == value) {
            return
        }
        progress = value
        postInvalidate()
    }
}
