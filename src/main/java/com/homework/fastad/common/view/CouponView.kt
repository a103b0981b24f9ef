/*
 * The coupon is drawn straight onto the canvas from three stored values, and each setter stores
 * its value and invalidates so that onDraw repaints. In the default layout the strip splits
 * dividerFromRight px from the right edge: a light part for amount and validity, and a red part
 * with white "领取". With tagWrap the whole view is light, and "领取" takes the validity line's place
 * in the validity paint.
 */
package com.homework.fastad.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A coupon strip: the amount on the left, the validity under it, and "领取" right of a divider. */
class CouponView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Text sizes are raw pixels, not scaled by screen density.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF3B30"); textSize = 24f }
    private val validPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF3B30"); textSize = 16f }
    /**
     * Public, so it can be restyled from outside; its textSize also shifts the action text's
     * baseline.
     */
    val actionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 16f }
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFECEB") }
    private val actionBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF3B30") }
    private var amount = ""
    private var valid = ""
    /**
     * Width in px of the red action part; 0 puts the divider at the right edge, leaving no red
     * part.
     */
    private var dividerFromRight = 0

    /** The tag goes on a second line under the amount (a narrow coupon) instead of beside it. */
    var tagWrap = false
        set(value) {
            field = value
            invalidate()
        }

    fun setAmountText(text: String) {
        amount = text
        invalidate()
    }

    fun setValidText(text: String) {
        valid = text
        invalidate()
    }

    fun setDividerFromRight(px: Int) {
        dividerFromRight = px
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (tagWrap) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)
            // Baselines are fixed: the first line at mid-height, the second 4 px above the bottom,
            // both 8 px from the left.
            canvas.drawText("¥$amount", 8f, height / 2f, textPaint)
            canvas.drawText("领取", 8f, height - 4f, validPaint)
            return
        }
        val divider = (width - dividerFromRight).toFloat()
        canvas.drawRect(0f, 0f, divider, height.toFloat(), bgPaint)
        canvas.drawRect(divider, 0f, width.toFloat(), height.toFloat(), actionBgPaint)
        canvas.drawText("¥$amount", 8f, height / 2f, textPaint)
        canvas.drawText(valid, 8f, height - 4f, validPaint)
        // Adding half the text size to mid-height roughly centres the glyphs, e.g. height 60 and
        // size 16 give baseline 38.
        canvas.drawText("领取", divider + 6f, height / 2f + actionPaint.textSize / 2, actionPaint)
    }
}
