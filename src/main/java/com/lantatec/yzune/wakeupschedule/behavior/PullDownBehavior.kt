/*
 * Slides a header child of a CoordinatorLayout and a sibling ScrollView down together by one
 * shared offset, driven by the list's nested scroll callbacks. The child's top margin is set to
 * minus its height, so an offset of 0 hides it and an offset equal to its height shows it fully.
 * Upward drags first shrink the offset before the list scrolls. Downward drag left unconsumed at
 * the list's top grows it. On touch release it snaps open or shut around half the height, while
 * flings snap at once. The public methods animate the same offset, and disabling the behavior
 * resets everything.
 */
package com.lantatec.yzune.wakeupschedule.behavior

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ScrollView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

import display.DensityUtil as DimenConverter

import tracking.EventTracker as Analytics

class PullDownBehavior(
    context: Context,
    attrs: AttributeSet? = null
) : CoordinatorLayout.Behavior<View>(context, attrs) {

    /**
     * Peek distance used by the auto-show, 100 dp in pixels.
     */
    private val autoShowPx = DimenConverter.dpToPx(100).toFloat()
    private val autoHideDelayMs = 2000L
    private val animDuration = 250L

    private var boundChild: View? = null
    private var boundTarget: View? = null

    /**
     * Current translation applied to both the child and the target. 0 means hidden, and the scroll
     * handlers keep it within 0..maxPx.
     */
    private var pullOffset = 0f
    /**
     * Filled in onLayoutChild from the child's measured height, for example 300 px gives maxPx 300
     * and thresholdPx 150; both stay 0 before the first layout.
     */
    private var maxPx = 0f
    private var thresholdPx = 0f

    private var activelyPulling = false
    /**
     * Set when a fling has already started a snap, so the following touch stop does not start a
     * second animation.
     */
    private var flingSnapRequested = false
    private var gestureStartedFromFull = false
    private var hasShrunkDuringGesture = false
    private var collapseOnReleaseRequested = false
    /**
     * One-shot guard; resetStatus does not clear it, so the auto-show runs at most once per
     * instance.
     */
    private var autoShowTriggered = false

    private var isDisplayed = false
    private var animator: ValueAnimator? = null

    var isPullDownEnabled: Boolean = false
        set(value) {
            field = value
            if (!value) {
                resetStatus()
            }
        }

    var onDisplayStateChanged: ((Boolean) -> Unit)? = null

    /**
     * Always starts from the current offset after cancelling any running animation. If already at
     * the target, onEnd runs synchronously. ValueAnimator also calls onAnimationEnd after cancel,
     * so onEnd still runs when a later animateTo interrupts this one.
     */
    private fun animateTo(child: View, targetOffset: Float, onEnd: (() -> Unit)? = null) {
        cancelAnimator()
        val from = pullOffset
        if (from == targetOffset) {
            onEnd?.invoke()
            return
        }
        val a = ValueAnimator.ofFloat(from, targetOffset).apply {
            duration = animDuration
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                pullOffset = it.animatedValue as Float
                applyOffset()
            }
        }
        if (onEnd != null) {
            a.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) { onEnd() }
            })
        }
        a.start()
        animator = a
    }

    private fun cancelAnimator() {
        animator?.cancel()
        animator = null
    }

    private fun applyOffset() {
        boundChild?.translationY = pullOffset
        val tgt = boundTarget
        if (tgt != null) {
            tgt.translationY = pullOffset
        }
        dispatchDisplayStateIfNeeded()
    }

    /**
     * Fires the callback only when the offset crosses zero: 0 to 5 reports true, and 5 to 80
     * reports nothing.
     */
    private fun dispatchDisplayStateIfNeeded() {
        val showing = pullOffset > 0f
        if (isDisplayed != showing) {
            isDisplayed = showing
            onDisplayStateChanged?.invoke(showing)
        }
    }

    /**
     * True while the header is partly out but no gesture is running, such as mid-animation or
     * peeking. The touch listener then consumes touches so the ScrollView ignores them.
     */
    private val shouldBlockTarget: Boolean
        get() = isPullDownEnabled && !activelyPulling && pullOffset > 0f && pullOffset < maxPx

    private var hasInstalledTouchListener = false

    @SuppressLint("ClickableViewAccessibility")
    private fun installTouchListenerIfNeeded() {
        if (hasInstalledTouchListener) return
        val tgt = boundTarget ?: return
        hasInstalledTouchListener = true
        tgt.setOnTouchListener { _, _ -> shouldBlockTarget }
    }

    /**
     * Binds the first ScrollView sibling as target if none is known. Returning false lets the
     * parent do its normal layout.
     */
    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        boundChild = child
        if (boundTarget == null) {
            for (i in 0 until parent.childCount) {
                val v = parent.getChildAt(i)
                if (v !== child && v is ScrollView) {
                    boundTarget = v
                    break
                }
            }
        }

        val lp = child.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            val newTopMargin = -child.measuredHeight
            maxPx = child.measuredHeight.toFloat()
            thresholdPx = child.measuredHeight / 2f
            // Layout params are written back only on change, since assigning them requests another
            // layout.
            if (lp.topMargin != newTopMargin) {
                lp.topMargin = newTopMargin
                child.layoutParams = lp
            }
        }

        installTouchListenerIfNeeded()
        // Reapplies the offset because layout may have replaced the views' positions.
        applyOffset()
        return false
    }

    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        if (!isPullDownEnabled) return false
        // Negative velocity is a downward fling; at the list's top it snaps fully open and
        // consumes the fling.
        if (velocityY < 0 && !target.canScrollVertically(-1)) {
            flingSnapRequested = true
            animateTo(child, maxPx)
            return true
        }
        if (velocityY > 0 && pullOffset > 0f) {
            flingSnapRequested = true
            animateTo(child, 0f)
            return true
        }
        // Any other fling is swallowed while the header is partly out, so the list does not fling
        // beneath it.
        return pullOffset > 0f
    }

    // 上滑时先收起已拉出的 offset，再交给列表滚动
    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        if (!isPullDownEnabled) return
        if (dy > 0 && pullOffset > 0f) {
            // Example: dy 40 with offset 25 takes 25, leaving offset 0 and passing the remaining
            // 15 to the list.
            val take = minOf(dy.toFloat(), pullOffset)
            pullOffset -= take
            applyOffset()
            consumed[1] = take.toInt()
            // A gesture that began fully open and then shrank collapses completely on release
            // instead of using the half threshold.
            if (gestureStartedFromFull) {
                hasShrunkDuringGesture = true
                collapseOnReleaseRequested = true
            }
        }
    }

    // 仅处理 TYPE_TOUCH：列表到顶后未消耗的下拉距离用于拉出视图
    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        if (!isPullDownEnabled) return
        // Fling momentum never pulls the header out; only finger drags do.
        if (type != ViewCompat.TYPE_TOUCH) return
        if (dyUnconsumed < 0) {
            val room = maxPx - pullOffset
            // Example: dyUnconsumed -60, maxPx 300, offset 270 gives room 30, so 30 is taken and
            // reported as -30 consumed.
            val take = minOf((-dyUnconsumed).toFloat(), room)
            if (take > 0f) {
                pullOffset += take
                applyOffset()
                consumed[1] = -take.toInt()
            }
        }
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Vertical scrolls are accepted even when disabled, but no state is touched then.
        val accepted = (axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
        if (!isPullDownEnabled) return accepted
        if (accepted) {
            // Stops any animation and pending auto-hide so the drag continues from the current
            // offset.
            cancelAnimator()
            child.removeCallbacks(autoHideRunnable)
            boundChild = child
            boundTarget = target
            installTouchListenerIfNeeded()
            activelyPulling = true
            gestureStartedFromFull = pullOffset >= maxPx
            hasShrunkDuringGesture = false
            collapseOnReleaseRequested = false
        }
        return accepted
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, type: Int) {
        if (!isPullDownEnabled) {
            activelyPulling = false
            return
        }
        // A non-touch stop, which ends a fling, leaves the touch bookkeeping alone.
        if (type == ViewCompat.TYPE_TOUCH) activelyPulling = false
        if (type != ViewCompat.TYPE_TOUCH) return

        if (flingSnapRequested) {
            flingSnapRequested = false
            return
        }
        if (pullOffset <= 0f) return

        if (collapseOnReleaseRequested) {
            collapseOnReleaseRequested = false
            gestureStartedFromFull = false
            hasShrunkDuringGesture = false
            animateTo(child, 0f)
            return
        }

        gestureStartedFromFull = false
        hasShrunkDuringGesture = false
        // Example with maxPx 300: offset 160 snaps to 300, offset 140 snaps to 0.
        val target2 = if (pullOffset >= thresholdPx) maxPx else 0f
        animateTo(child, target2)
    }

    /**
     * Posted on the child. A new gesture or resetStatus removes it before it runs.
     */
    private val autoHideRunnable = Runnable {
        boundChild?.also { c -> animateTo(c, 0f) }
    }

    private fun triggerAutoShow(child: View) {
        animateTo(child, autoShowPx) {
            child.postDelayed(autoHideRunnable, autoHideDelayMs)
        }
    }

    /**
     * The flag is set before the child check, so a call before the first layout uses the one
     * chance without showing anything.
     */
    fun autoShowTriggered() {
        if (!isPullDownEnabled) return
        if (autoShowTriggered) return
        autoShowTriggered = true
        val child = boundChild ?: return
        // Posted so the animation and event start on the child's message queue rather than inside
        // the caller.
        child.post {
            triggerAutoShow(child)
            Analytics.onEvent("JEM_056")
        }
    }

    /**
     * Clears gesture state, pending hide and animation, then jumps to offset 0, which also reports
     * hidden if it was shown.
     */
    fun resetStatus() {
        cancelAnimator()
        activelyPulling = false
        flingSnapRequested = false
        gestureStartedFromFull = false
        hasShrunkDuringGesture = false
        collapseOnReleaseRequested = false
        boundChild?.removeCallbacks(autoHideRunnable)
        pullOffset = 0f
        applyOffset()
    }

    fun showFully() {
        if (!isPullDownEnabled) return
        // Does nothing until a child has been bound by layout or a nested scroll.
        boundChild?.also { c ->
            c.post {
                animateTo(c, maxPx)
            }
        }
    }
}
