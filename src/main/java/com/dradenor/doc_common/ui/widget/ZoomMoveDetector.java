/*
 * Turns two-finger touch sequences into zoom and move callbacks. ACTION_POINTER_DOWN starts a
 * zoom, saves copies of the first and second down events, and records the starting finger span and
 * midpoint. Each later move whose span exceeds the touch slop reports that span as a factor of the
 * starting span, then reports the midpoint's offset from the saved midpoint. Any up, pointer up or
 * cancel ends the zoom. onTouchEvent returns true for a second-finger down and for moves during a
 * zoom, and false for every other event.
 */
package com.dradenor.doc_common.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

public class ZoomMoveDetector {

    /**
     * System touch slop in px; a move whose span is at or below it produces no callbacks.
     */
    private int touchSlop;
    private OnZoomListener zoomListener;
    private OnMoveListener moveListener;
    private boolean isZooming = false;
    private MotionEvent downEvent, pointerDownEvent;
    /**
     * Finger span at the second touch-down. It is not updated during moves, so every zoom factor
     * is relative to the start of the pinch.
     */
    private float previousSpan = 1.0f;
    /**
     * Midpoint at the second touch-down; it is only updated when that span exceeds 10 px.
     */
    private PointF midPoint = new PointF();
    private TouchType touchType;

    public ZoomMoveDetector(Context ctx, OnZoomListener l) {
        ViewConfiguration config = ViewConfiguration.get(ctx);
        touchSlop = config.getScaledTouchSlop();
        zoomListener = l;
    }

    /**
     * The MotionEventCompat path runs when the MotionEvent pointer lookup throws
     * IllegalArgumentException.
     */
    protected static void computeMidpoint(PointF retval, MotionEvent event) {
        float x, y;
        try {
            x = event.getX(0) + event.getX(1);
            y = event.getY(0) + event.getY(1);
        } catch (IllegalArgumentException e) {
            x = MotionEventCompat.getX(event, 0) + MotionEventCompat.getX(event, 1);
            y = MotionEventCompat.getY(event, 0) + MotionEventCompat.getY(event, 1);
        }
        retval.set(x / 2f, y / 2f);
    }

    /**
     * Distance between the first two pointers. Example: pointers at (100,100) and (400,500) give a
     * span of 500.
     */
    protected static float computeSpan(MotionEvent event) {
        float x, y;
        try {
            x = event.getX(0) - event.getX(1);
            x = Math.abs(x);
            y = event.getY(0) - event.getY(1);
            y = Math.abs(y);
        } catch (IllegalArgumentException e) {
            x = MotionEventCompat.getX(event, 0) + MotionEventCompat.getX(event, 1);
            y = MotionEventCompat.getY(event, 0) + MotionEventCompat.getY(event, 1);
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean onTouchEvent(MotionEvent m) {
        int action = m.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // obtain makes a copy, so the saved event stays valid after the framework reuses
                // the original.
                downEvent = MotionEvent.obtain(m);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isZooming) {
                    float span = computeSpan(m);
                    if (span > touchSlop) {
                        // Example: a starting span of 250 and a current span of 500 give a factor
                        // of 2.
                        float scaleFactor = span / previousSpan;

                        if (zoomListener != null) {
                            zoomListener.onZoom(downEvent, pointerDownEvent, m, midPoint, scaleFactor);
                        }
                        PointF midPointLast = midPoint;
                        float moveX = midPointLast.x;
                        float moveY = midPointLast.y;

                        PointF anotherMidPoint = new PointF();
                        computeMidpoint(anotherMidPoint, m);
                        // Offset of the current midpoint from the one saved when the pinch
                        // started.
                        moveX = anotherMidPoint.x - moveX;
                        moveY = anotherMidPoint.y - moveY;

                        if (moveListener != null) {
                            moveListener.onMove(downEvent, pointerDownEvent, moveX, moveY);
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isZooming && zoomListener != null) {
                    zoomListener.onZoomEnd(downEvent, pointerDownEvent, m);
                }
                // Lifting any one finger ends the pinch; the finger still down does not start a
                // new one.
                isZooming = false;
                touchType = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;
                pointerDownEvent = MotionEvent.obtain(m);

                previousSpan = computeSpan(m);

                // When the span is 10 px or less, the midpoint from the earlier pinch is kept.
                if (previousSpan > 10f) {
                    computeMidpoint(midPoint, m);
                }
                if (zoomListener != null) {
                    zoomListener.onZoomStart(downEvent, pointerDownEvent);
                }
                return true;
        }
        return false;
    }

    public void setOnMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    public interface OnZoomListener {

        /**
         * 开始Zoom
         */
        boolean onZoomStart(MotionEvent firstDown, MotionEvent secondDown);

        /**
         * Zoom的回调，一般用来计算图片的缩放
         *
         * @param previousScaleFactor 相对于第二指按下时的缩放比
         */
        boolean onZoom(MotionEvent firstDown,
                    MotionEvent secondDown,
                    MotionEvent cur,
                    PointF point,
                    float previousScaleFactor);


        /**
         * 结束Zoom
         */
        boolean onZoomEnd(MotionEvent firstDown,
                       MotionEvent secondDown,
                       MotionEvent cur);
    }

    enum TouchType {

        ZOOM,
        MOVE;

        /**
         * True for ZOOM and MOVE, false for null.
         */
        public static boolean is(TouchType type) {
            return type == ZOOM || type == MOVE;
        }
    }

    public interface OnMoveListener {

        /**
         * move的回调，一般用来计算图片的移动
         */
        boolean onMove(MotionEvent firstDown,
                    MotionEvent secondDown,
                    float moveX,
                    float moveY);

    }
}
