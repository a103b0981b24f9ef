/*
 * An animation view that reports a tap only when it lands inside a rectangle set by setClickRange.
 * Down arms the tap, moving too far or a cancel disarms it, and up fires the listener if it is
 * still armed and inside the rectangle. Every event is still passed to the base class.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget

import com.dx.common.ui.widget.SecureLottieAnimationView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class PartClickImageView: SecureLottieAnimationView {

    interface OnRangeClickListener {
        fun onRangeClick(view: View)
    }

    var downX = 0f
    var downY = 0f

    private var left = 0f
    private var top = 0f
    /**
     * Until setClickRange runs, width and height stay 0. The strict bounds check then matches no
     * point, so the listener never fires.
     */
    private var mWidth = 0f
    private var mHeight = 0f
    private var acceptRange = 0
    private var enable = false

    var onRangeClickListener: OnRangeClickListener? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                enable = true
            }

            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                val y = event.y
                // Example: acceptRange 10, down at (50,50), move to (61,50). The x distance is 11,
                // which is over 10, so the tap is dropped even if the finger returns.
                if (abs(x - downX) > acceptRange || abs(y - downY) > acceptRange) {
                    enable = false
                }
            }

            MotionEvent.ACTION_UP -> {
                val x = event.x
                val y = event.y
                // Coordinates are relative to the view. The comparisons are strict, so a release
                // exactly on an edge does not count.
                if (enable && (x > left && x < left + mWidth) && (y > top && y < top + mHeight)) {
                    onRangeClickListener?.onRangeClick(this)
                }
            }

            MotionEvent.ACTION_CANCEL -> enable = false

            else -> {}
        }
        return super.onTouchEvent(event)
    }

    fun setClickRange(left : Float, top : Float, width : Float, height : Float, acceptRange: Int) {
        this.left = left
        this.top = top
        this.mWidth = width
        this.mHeight = height
        this.acceptRange = acceptRange
    }

}
