/*
 * Makes a hybrid web view take part in AndroidX nested scrolling, both as a child and as a parent.
 * Touch events arrive through the inner callback client. On down it starts a nested scroll on both
 * axes, picks one axis once movement passes the touch slop, and on each move offers the delta to
 * the nested parent before and after scrolling the page, with the part beyond the content edges
 * sent as unconsumed. On up it computes the velocity and hands the fling up the chain. As a parent
 * it forwards pre-scroll and pre-fling to its own parent, scrolls itself by what an inner child
 * left over, and passes the rest up; the touch fields are shared across the events of one gesture
 * and reset on down.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity.questionsearch.camera.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.syronix.common.web.WebView;
import com.syronix.common.web.WebViewCallbackClient;
import com.syronix.widget.CacheHybridWebView;

/**
 * Both roles delegate to the AndroidX helpers. The child helper needs nested scrolling enabled,
 * which every constructor path sets, or its dispatch calls do nothing.
 */
public class PicSearchNestedHybridWebView extends CacheHybridWebView implements NestedScrollingChild, NestedScrollingParent {
    /**
     * These arrays are filled by the child helper during dispatches, with index 0 for x and 1 for
     * y. The offset array holds how far the view moved in the window; the consumed array holds how
     * much the parent took.
     */
    private final int[] mScrollOffset = new int[2];
    private final int[] mScrollConsumed = new int[2];
    private static final int INVALID_POINTER = -1;
    /**
     * Holds the pointer id of the finger that started the gesture. The value -1 is also what
     * findPointerIndex returns for a pointer missing from the event, so such a move is ignored.
     */
    private int mActivePointerId = INVALID_POINTER;

    private final NestedScrollingParentHelper mParentHelper = new NestedScrollingParentHelper(this);
    private NestedScrollingChildHelper mChildHelper = new NestedScrollingChildHelper(this);

    /**
     * Passing null resolves to the AttributeSet constructor, so this path also enables nested
     * scrolling and reads the slop and fling limits.
     */
    public PicSearchNestedHybridWebView(Context context) {
        this(context, null);
    }

    public PicSearchNestedHybridWebView(Context context, boolean isBlank) {
        super(context, isBlank);
        setNestedScrollingEnabled(true);
        // The fling limits and touch slop are in pixels scaled for this display, and the touch
        // code compares raw deltas and velocities against them.
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mMinimumVelocity = vc.getScaledMinimumFlingVelocity();
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop();
    }

    public PicSearchNestedHybridWebView(Context context, AttributeSet attrs) {
        // Uses the platform web view style as the default attributes.
        this(context, attrs, android.R.attr.webViewStyle); //NOSONAR
    }

    public PicSearchNestedHybridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); //NOSONAR
        setNestedScrollingEnabled(true);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mMinimumVelocity = vc.getScaledMinimumFlingVelocity();
        mMaximumVelocity = vc.getScaledMaximumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop();
    }


    //mParentHelper
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepts a nested scroll from an inner child on either axis, so any scrolling descendant
        // can route its leftover scroll here.
        return (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0 ||
                (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Gives this view's own parent the first chance at an inner child's delta. The parent
        // writes what it took into the child's consumed array, and this view takes nothing itself.
        dispatchNestedPreScroll(dx, dy, consumed, null);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Only one axis is handled per call, with horizontal checked first. Consumed is measured
        // as the actual change in scroll position: if scrollX goes from 480 to 500 on a
        // dxUnconsumed of 50, then 20 is consumed and 30 is passed up as unconsumed.
        if (dxUnconsumed != 0) {
            int oldX = getScrollX();
            scrollBy(dxUnconsumed, 0);
            int myConsumedX = getScrollX() - oldX;
            int myUnconsumedX = dxUnconsumed - myConsumedX;
            dispatchNestedScroll(myConsumedX, 0, myUnconsumedX, 0, null);
        } else if (dyUnconsumed != 0) {
            int oldY = getScrollY();
            scrollBy(0, dyUnconsumed);
            int myConsumed = getScrollY() - oldY;
            int myUnconsumed = dyUnconsumed - myConsumed;
            dispatchNestedScroll(0, myConsumed, 0, myUnconsumed, null);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        // Records the accepted axes for getNestedScrollAxes, then starts a nested scroll with this
        // view's own parent on the same axes, so the chain reaches above this view.
        mParentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
        startNestedScroll(nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Ends both sides of the chain together.
        mParentHelper.onStopNestedScroll(target);
        stopNestedScroll();
    }

    @Override
    public int getNestedScrollAxes() {
        return mParentHelper.getNestedScrollAxes();
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Takes only flings the inner child did not use, and the larger velocity picks a single
        // axis. For example, x 300 and y -800 flings vertically with -800. Returning true reports
        // the fling as handled here.
        if (!consumed) {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                flingWithNestedDispatch((int) velocityX, 0);
            } else {
                flingWithNestedDispatch(0, (int) velocityY);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // The decision is left entirely to this view's parent.
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Passes a one-axis fling up the chain. The parent may take it whole in pre-fling; otherwise
     * it gets the fling plus a flag telling whether this view still has room to scroll that way.
     * The method only dispatches and does not move the page content.
     */
    private void flingWithNestedDispatch(int velocityX, int velocityY) {
        final boolean canScroll;
        if (velocityX != 0) {
            final int scrollX = getScrollX();
            // canScroll is false when already at the start and flinging backward, or at the
            // furthest scroll (range less extent) and flinging forward. The parent receives this as
            // the consumed flag.
            canScroll = !(scrollX <= 0 && velocityX <= 0) && !(scrollX >= computeHorizontalScrollRange() - computeHorizontalScrollExtent() && velocityX >= 0);
            if (!dispatchNestedPreFling(velocityX, 0)) {
                dispatchNestedFling(velocityX, 0, canScroll);
            }
        } else if (velocityY != 0) {
            final int scrollY = getScrollY();
            // Uses the same edge test as the horizontal branch, with the vertical range and
            // extent.
            canScroll = !(scrollY <= 0 && velocityY <= 0) && !(scrollY >= computeVerticalScrollRange() - computeVerticalScrollExtent() && velocityY >= 0);
            if (!dispatchNestedPreFling(0, velocityY)) {
                dispatchNestedFling(0, velocityY, canScroll);
            }
        }
    }

    //touch

    private int mLastX;
    private int mLastY;
    private int touchSlop;
    /**
     * Set once per gesture, when movement first passes touchSlop. At most one of the two is true,
     * which locks the gesture to that axis until the next down.
     */
    private boolean isScrollingHorizontal;
    private boolean isScrollingVertical;
    /**
     * Holds the total distance nested parents moved this view in the window during the current
     * gesture. It is applied to the velocity tracker's copy of each event and checked on up to
     * tell a tap from a drag.
     */
    private int mNestedOffsetY;
    private int mNestedOffsetX;
    /**
     * Created or cleared on each down and recycled on up or cancel, so it is null between
     * gestures.
     */
    private VelocityTracker mVelocityTracker;
    private int mMaximumVelocity;
    private int mMinimumVelocity;


    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }


    /**
     * Returns null when the view is detached, and callers then skip the intercept request.
     */
    private ViewParent findRootView(View child) {
        ViewParent p = child.getParent();
        if (p == null) {
            return null;
        }
        // the walk up the hierarchy does not change the result: the direct parent is returned
        if (!(p instanceof ViewPager) && p instanceof View) {
            findRootView((View) p);
        }
        return p;
    }

    public String getInputUrl() {
        return inputUrl;
    }

    private String inputUrl;

    @Override
    public void loadUrl(String url) {
        // Keeps only the first non-empty URL loaded; later loads still go through but leave it
        // unchanged. If the first call passes null or an empty string, the next URL is stored
        // instead.
        if (TextUtils.isEmpty(inputUrl)) {
            inputUrl = url;
        }
        super.loadUrl(url);
    }

    @Override
    protected WebViewCallbackClient getHybridCallbackClient() {
        // Makes a new client on each call, bound to this view; touch and over-scroll events reach
        // the nested logic through it.
        return new NestedTouchCallback(this);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        // The child-side methods below only delegate to the helper, which tracks the nested parent
        // found by startNestedScroll.
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    class NestedTouchCallback extends WebView.HybridCallbackClient {

        private ViewParent lastParent;

        NestedTouchCallback(PicSearchNestedHybridWebView webViewParam) {
            this.webView = webViewParam;
        }

        final PicSearchNestedHybridWebView webView;

        @Override
        public void onOverScrolled(int l, int t, boolean clampedX, boolean clampedY, View reportOverScroll) {
            super.onOverScrolled(l, t, clampedX, clampedY, reportOverScroll);
            // When the page is clamped at a horizontal edge, the parent may intercept again, so a
            // swipe past the edge can go to an enclosing view such as a pager.
            if (clampedX) {
                ViewParent parent = findRootView(webView);
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent, View reportTouch) {
            boolean handled = false;
            // A copy of the event is shifted by the nested offsets and fed to the velocity tracker
            // at the end, while the original keeps the coordinates the base handler gets. The copy
            // is recycled on every path.
            MotionEvent vtev = MotionEvent.obtain(motionEvent);
            final int action = MotionEventCompat.getActionMasked(motionEvent);
            // Resets the per-gesture state and asks the parent not to intercept, so moves keep
            // arriving here until an edge releases that request.
            if (action == MotionEvent.ACTION_DOWN) {
                mNestedOffsetY = 0;
                mNestedOffsetX = 0;
                mLastX = (int) motionEvent.getX();
                mLastY = (int) motionEvent.getY();

                isScrollingHorizontal = false;
                isScrollingVertical = false;

                final ViewParent parent = findRootView(webView);
                lastParent = parent;
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            final MotionEvent eventAddedToVelocityTracker = vtev;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    handled = super.onTouchEvent(motionEvent, reportTouch);

                    mLastX = (int) motionEvent.getX();
                    mLastY = (int) motionEvent.getY();
                    // Tracks the first pointer only, and moves are read at this pointer's index.
                    mActivePointerId = motionEvent.getPointerId(0);

                    // The tracker is reset here before the down is added at the end of the method,
                    // so the velocity starts fresh for each gesture.
                    initOrResetVelocityTracker();

                    // Starting on both axes finds the nested parent before the scroll direction is
                    // known.
                    startNestedScroll(ViewCompat.SCROLL_AXIS_HORIZONTAL | ViewCompat.SCROLL_AXIS_VERTICAL);

                    final ViewParent parent = findRootView(webView);
                    lastParent = parent;
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE:
                    final int activePointerIndex = motionEvent.findPointerIndex(mActivePointerId);
                    if (activePointerIndex == INVALID_POINTER) {
                        break;
                    }
                    int x = (int) motionEvent.getX(activePointerIndex);
                    int y = (int) motionEvent.getY(activePointerIndex);
                    // Only the tracker copy is shifted here. Together with the later shifts, this
                    // keeps the copy at the coordinates the view would have without nested
                    // movement.
                    eventAddedToVelocityTracker.offsetLocation(mNestedOffsetX, mNestedOffsetY);

                    // Deltas are last minus current, so a finger moving left or up gives a
                    // positive delta, matching the scroll direction.
                    int deltaY = mLastY - y;
                    int deltaX = mLastX - x;

                    // Until an axis is chosen, the event goes straight to the base handler. With a
                    // slop of 8, deltaX 12 and deltaY 5 choose horizontal, deltaX 5 and deltaY 9
                    // choose vertical, and deltaX 12 and deltaY 15 also choose vertical.
                    if (!isScrollingHorizontal && !isScrollingVertical) {
                        //touchslop确定滚动方向
                        if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > touchSlop) {
                            isScrollingHorizontal = true;
                        } else if (Math.abs(deltaY) > touchSlop) {
                            isScrollingVertical = true;
                        } else {
                            handled = super.onTouchEvent(motionEvent, reportTouch);
                            break;
                        }
                    }
                    if (isScrollingHorizontal) {
                        // The parent takes its share first, and the remainder scrolls the page. If
                        // the parent moved this view in the window, the real event is shifted back
                        // by that amount so the web view sees no jump.
                        if (dispatchNestedPreScroll(deltaX, 0, mScrollConsumed, mScrollOffset)) {
                            deltaX -= mScrollConsumed[0];
                            motionEvent.offsetLocation(-mScrollOffset[0], 0);
                            eventAddedToVelocityTracker.offsetLocation(-mScrollOffset[0], 0);
                            mNestedOffsetX += mScrollOffset[0];
                        }
                        // The window offset is removed from the stored position, so the next delta
                        // measures finger motion rather than view motion.
                        mLastX = x - mScrollOffset[0];
                        // True when the pre-scroll did not move the view.
                        boolean childScrolledX = mScrollOffset[0] == 0;
                        final int oldX = webView.getScrollX();
                        int newScrollX = oldX + deltaX;
                        int maxScrollX = webView.computeHorizontalScrollRange() - webView.computeHorizontalScrollExtent();
                        int scrollRange = 0;
                        // The part that would pass the left or right edge is sent as unconsumed.
                        // With scrollX 10 and deltaX -30, newScrollX is -20, so scrollRange
                        // becomes -20 and deltaX becomes -10. With a furthest scroll of 500, old
                        // 490 and deltaX 30, scrollRange is 20 and deltaX is 10.
                        if (newScrollX < 0) {
                            scrollRange = newScrollX;
                            deltaX = -webView.getScrollX();
                        } else if (newScrollX > maxScrollX) {
                            scrollRange = newScrollX - maxScrollX;
                            deltaX = maxScrollX - oldX;
                        }
                        // Reports the in-range part as consumed and the overflow as unconsumed, so
                        // the parent can scroll by what the page cannot.
                        if (dispatchNestedScroll(deltaX, 0, scrollRange, 0, mScrollOffset)) {
                            eventAddedToVelocityTracker.offsetLocation(mScrollOffset[0], 0);
                            mNestedOffsetX += mScrollOffset[0];
                            mLastX -= mScrollOffset[0];
                        }
                        // Runs when either nested dispatch left a nonzero window offset; the
                        // parent is then asked again not to intercept.
                        if (!(childScrolledX & (mScrollOffset[0] == 0))) {
                            final ViewParent parent = webView.getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        // The page itself scrolls through the base handler, using the original
                        // event corrected for any window shift.
                        handled = super.onTouchEvent(motionEvent, reportTouch);
                    } else if (isScrollingVertical) {
                        // Mirrors the horizontal branch on the y axis.
                        if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                            deltaY -= mScrollConsumed[1];
                            motionEvent.offsetLocation(0, -mScrollOffset[1]);
                            eventAddedToVelocityTracker.offsetLocation(0, -mScrollOffset[1]);
                            mNestedOffsetY += mScrollOffset[1];
                        }
                        mLastY = y - mScrollOffset[1];
                        boolean childScrolledY = mScrollOffset[1] == 0;
                        final int oldY = webView.getScrollY();
                        int newScrollY = oldY + deltaY;
                        int maxScrollY = webView.computeVerticalScrollRange() - webView.computeVerticalScrollExtent();
                        int scrollRange = 0;
                        // This uses the same edge split as horizontal. With scrollY 10 and deltaY
                        // -30, scrollRange is -20 and deltaY is -10.
                        if (newScrollY < 0) {
                            scrollRange = newScrollY;
                            deltaY = -webView.getScrollY();
                        } else if (newScrollY > maxScrollY) {
                            scrollRange = newScrollY - maxScrollY;
                            deltaY = maxScrollY - oldY;
                        }
                        if (dispatchNestedScroll(0, deltaY, 0, scrollRange, mScrollOffset)) {
                            eventAddedToVelocityTracker.offsetLocation(0, mScrollOffset[1]);
                            mNestedOffsetY += mScrollOffset[1];
                            mLastY -= mScrollOffset[1];
                        }
                        if (!(childScrolledY & (mScrollOffset[1] == 0))) {
                            final ViewParent parent = webView.getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        handled = super.onTouchEvent(motionEvent, reportTouch);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // If nested parents moved the view by less than the slop on both axes, the up
                    // passes through unchanged as a normal release. Otherwise the base handler
                    // receives a cancel instead.
                    if (Math.abs(mNestedOffsetX) < touchSlop && Math.abs(mNestedOffsetY) < touchSlop) {
                        handled = super.onTouchEvent(motionEvent, reportTouch);
                    } else {
                        motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                        handled = super.onTouchEvent(motionEvent, reportTouch);
                    }
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    if (velocityTracker != null) {
                        // Velocity is in pixels per second, capped at the maximum fling velocity.
                        // The up event itself is never added to the tracker, because the tracker
                        // is recycled below, before the add at the end.
                        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        int xVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, mActivePointerId);
                        int yVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, mActivePointerId);
                        if (isScrollingHorizontal) {
                            // Flings only above the minimum fling speed and only on the axis
                            // locked during the moves, so a gesture that never passed the slop
                            // does not fling.
                            if ((Math.abs(xVelocity) > mMinimumVelocity)) {
                                // The velocity is negated, as on the vertical axis, since the
                                // content scrolls against the finger.
                                webView.flingWithNestedDispatch(-xVelocity, 0);
                            }
                        } else if (isScrollingVertical) {
                            if ((Math.abs(yVelocity) > mMinimumVelocity)) {
                                webView.flingWithNestedDispatch(0, -yVelocity);
                            }
                        }
                    }
                    // Clears the gesture state, and the null tracker also skips the movement add
                    // below.
                    mActivePointerId = INVALID_POINTER;
                    stopNestedScroll();
                    recycleVelocityTracker();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancel is reported as handled without being passed to the base handler.
                    handled = true;
                    mActivePointerId = INVALID_POINTER;
                    stopNestedScroll();
                    recycleVelocityTracker();
                    break;
            }
            // Records down and move events here, after any shifts applied to the copy above.
            if (mVelocityTracker != null) {
                mVelocityTracker.addMovement(eventAddedToVelocityTracker);
            }
            vtev.recycle();
            return handled;
        }
    }

}
