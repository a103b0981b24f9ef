/*
 * Full-screen overlay that hosts one draggable floating image inflated from a layout. A touch that
 * starts inside the image's tracked bounds drags it: the image's center follows the finger and
 * stays inside a border rectangle. A press released without moving past the touch slop fires the
 * registered click listener. Five seconds after each touch on the image ends, a main-thread
 * handler moves the image back to its resting spot near the bottom right, and a new press on the
 * image cancels that pending return. Touches outside the image go to the normal FrameLayout
 * handling.
 */
package com.dradenor.doc_common.ui.widget

import logging.Logger
import display.DensityUtil as ScreenUtils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

import com.baidu.homework.common.net.RecyclingImageView
import com.dradenor.doc_common.R

import kotlin.math.abs

class DragFloatView : FrameLayout {

    private val log = Logger.getLogger("DragFloatView")
    private val mFloatView: RecyclingImageView
    private var mFloatClickListener: OnClickListener? = null
    /**
     * The border the image is clamped to. It starts as the screen size and is replaced with the
     * layout bounds in onLayout.
     */
    private var mBorderRect: Rect
    /**
     * Hit area for starting a drag. updateFloatTouchRect keeps it in step with the image position
     * after every move.
     */
    private val mFloatTouchRect = RectF()
    private val mTouchSlop: Int
    private var downX = 0f
    private var downY = 0f
    /**
     * isTouchFloat records whether the current gesture began on the image and stays set until the
     * next down. isTapClick is cleared once the finger moves past the slop.
     */
    private var isTouchFloat = false
    private var isTapClick = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.doc_trans_drag_float_view, this)
        mFloatView = findViewById(R.id.riv_float_view)
        val dm = ScreenUtils.getDisplayMetrics(context)
        mBorderRect = Rect(0, 0, ScreenUtils.getScreenWidth(dm), ScreenUtils.getScreenHeight(dm))
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        initPosition()
    }

    private fun initPosition() {
        // Rest spot: the image center sits at 98% of the border width and its bottom edge at 84%
        // of the height. For example, a 1080×1920 border and a 100 px image give x 1008.4 and y
        // 1512.8.
        val targetX = mBorderRect.width() * 0.98f
        val targetY = mBorderRect.height() * 0.84f
        mFloatView.x = targetX - mFloatView.measuredWidth * 0.5f
        mFloatView.y = targetY - mFloatView.measuredHeight
        updateFloatTouchRect()
    }

    private fun isTouchAtFloat(x: Float, y: Float): Boolean {
        log.d("isTouchAtFloat touchX:$x touchY:$y")
        return mFloatTouchRect.contains(x, y)
    }

    private fun updateFloatTouchRect() {
        val x = mFloatView.x
        val y = mFloatView.y
        mFloatTouchRect.set(x, y, x + mFloatView.width, y + mFloatView.height)
        log.d("updateFloatTouchRect $mFloatTouchRect")
    }

    private fun updatePosition(toX: Float, toY: Float) {
        // Centers the image on the finger, then clamps it. For example, a 100 px wide image, a
        // border of 0..1080 and a finger at x 1070 give x 1020, which is clamped to 980.
        val halfWidth = mFloatView.width / 2
        val halfHeight = mFloatView.height / 2

        /**
         * 限制View 不超出边界
         */
        mFloatView.x = (toX - halfWidth).coerceAtLeast(mBorderRect.left.toFloat())
            .coerceAtMost((mBorderRect.right - mFloatView.width).toFloat())
        mFloatView.y = (toY - halfHeight).coerceAtLeast(mBorderRect.top.toFloat())
            .coerceAtMost((mBorderRect.bottom - mFloatView.height).toFloat())
        updateFloatTouchRect()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The border follows the bounds this view is laid out with, so later drags are clamped to
        // them.
        mBorderRect.set(left, top, right, bottom)
        /**
         * 父容器大小改变后重新定位
         */
        initPosition()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                // Only a down inside the current hit area starts a drag. It also cancels any
                // pending return and treats the gesture as a tap until the finger moves.
                isTouchFloat = isTouchAtFloat(event.x, event.y)
                if (isTouchFloat) {
                    mHandler.removeMessages(1)
                    isTapClick = true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val distanceX = event.x - downX
                val distanceY = event.y - downY
                log.d("distanceX:$distanceX distanceY:$distanceY mTouchSlop:$mTouchSlop isTouchFloat:$isTouchFloat")
                if (isTouchFloat) {
                    // Movement is measured from the down point. Once either axis passes the slop,
                    // each later move repositions the image and the gesture no longer counts as a
                    // tap.
                    if (abs(distanceX) > mTouchSlop || abs(distanceY) > mTouchSlop) {
                        updatePosition(event.x, event.y)
                        isTapClick = false
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                if (isTapClick) {
                    // The listener receives the image view as the clicked view.
                    mFloatClickListener?.onClick(mFloatView)
                    isTapClick = false
                }
                if (isTouchFloat) {
                    // Message 1 moves the image back to its rest position after 5000 ms. A down on
                    // the image removes it first.
                    mHandler.sendEmptyMessageDelayed(1, 5000)
                }

            }
        }

        // Returning true for gestures that started on the image keeps the following move and up
        // events coming to this view.
        return isTouchFloat || super.onTouchEvent(event)
    }

    /**
     * Created on first use and bound to the main looper. Every message it receives resets the
     * image to its rest position.
     */
    private val mHandler: Handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                initPosition()
            }
        }
    }


    fun setFloatClickListener(clickListener: OnClickListener) {
        mFloatClickListener = clickListener
    }
}
