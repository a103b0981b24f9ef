/*
 * A FrameLayout that slides its child with id main to the left to show its child with id
 * secondary, following horizontal drags and snapping open or closed on release.
 * onInterceptTouchEvent decides when to take a gesture from the children, and onTouchEvent then
 * moves main's translationX relative to where it sat at ACTION_DOWN. onLayout recomputes
 * revealWidth and restores the resting offset unless a drag is in progress. open and close set
 * isOpen, move main and notify the controller. lockDrag turns off both touch paths.
 */
package com.lantatec.yzune.wakeupschedule.settings

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.lantatec.yzune.wakeupschedule.R
import kotlin.math.abs
import util.MathUtils

@StabilityInferred(parameters = 0)
class SwipeRevealLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Receives onOpen or onClose after every open() or close(), whether it came from a gesture or
     * a direct call.
     */
    var controller: SwipeController? = null
    private var mainView: View? = null
    private var secondaryView: View? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Cap on the reveal distance, for example 76 dp at density 2 gives 152 px.
     */
    private val maxRevealPx = MAX_REVEAL_DP * resources.displayMetrics.density

    /**
     * main's translation at ACTION_DOWN, so a drag on an open row starts from -revealWidth rather
     * than from 0.
     */
    private var startTransX = 0f
    private var lockDrag = false
    /**
     * Set once a horizontal move passes touchSlop and cleared on the next down or at up/cancel;
     * onLayout also checks it so it does not reset main mid-drag.
     */
    private var dragging = false
    private var revealWidth = 0f

    private var downX = 0f
    private var downY = 0f

    var isOpen = false
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        secondaryView = findViewById(R.id.secondary)
        mainView = findViewById(R.id.main)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Recomputed on every layout from the secondary width (0 if it is missing) and maxRevealPx
        // through MathUtils.limit.
        revealWidth = MathUtils.limit((secondaryView?.width ?: 0).toFloat(), maxRevealPx)
        // Skipped while dragging so the finger-driven position is not overwritten.
        if (!dragging) mainView?.translationX = if (isOpen) -revealWidth else 0f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (lockDrag) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                startTransX = mainView?.translationX ?: 0f
                dragging = false
                // 已展开时若点击落在 main 区，直接拦截以便关闭
                if (isOpen && ev.x < width - revealWidth) return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                val dy = ev.y - downY
                // Only moves that are mostly horizontal are claimed, so vertical moves stay with
                // the parent; after that the parent is told not to intercept the rest of the
                // gesture.
                if (!dragging && abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        // Once dragging, every later event of the gesture is intercepted.
        return dragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (lockDrag) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                startTransX = mainView?.translationX ?: 0f
                // Returning true on down keeps the rest of the gesture coming here when no child
                // consumed it.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (!dragging && abs(dx) > touchSlop) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging) {
                    // Bounded by -revealWidth and 0; for example startTransX -152 with dx +40
                    // gives -112.
                    val tx = MathUtils.clamp(startTransX + dx, -revealWidth, 0f)
                    mainView?.translationX = tx
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    val tx = mainView?.translationX ?: 0f
                    // Snaps at half the width: with revealWidth 152, a tx of -80 (≤ -76) opens and
                    // -70 closes.
                    if (tx <= -revealWidth / 2) open() else close()
                } else if (isOpen) {
                    // 未拖动，视为点击：关闭
                    close()
                }
                dragging = false
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    fun open(animate: Boolean = true) {
        isOpen = true
        animateMain(-revealWidth, animate)
        controller?.onOpen(this)
    }

    fun close(animate: Boolean = true) {
        isOpen = false
        animateMain(0f, animate)
        controller?.onClose(this)
    }

    fun getLockDrag(): Boolean = lockDrag

    fun setLockDrag(lock: Boolean) { lockDrag = lock }

    private fun animateMain(target: Float, animate: Boolean) {
        val v = mainView ?: return
        // Cancel any running animation first so an earlier target cannot keep moving main after
        // the new one is set.
        v.animate().cancel()
        if (animate) {
            v.animate().translationX(target).setDuration(220).start()
        } else {
            v.translationX = target
        }
    }

    companion object {
        private const val MAX_REVEAL_DP = 76f
    }
}
