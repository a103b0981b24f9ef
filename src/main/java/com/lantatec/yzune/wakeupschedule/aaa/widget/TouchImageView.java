/*
 * Shows a bitmap through one Matrix that every gesture edits in place. fitCenter sets the matrix
 * from scratch, zoom and scrolling add to it, and applyMatrix then shifts it so the picture stays
 * centred or edge to edge. fitScale is both the floor of any zoom and the mark that tells a zoomed
 * picture from a fitted one. Touches go to the scale detector first, and to the gesture detector
 * only when no pinch is in progress.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture view of the picture browser: the picture is shown whole and centred, two fingers zoom it
 * (up to four times), one finger moves a zoomed picture, a double tap zooms in or back. A single tap in
 * the centre region and a long press are reported to their listeners.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnSingleTapListener {
        void onSingleTap(MotionEvent event);
    }

    public interface OnLongPressListener {
        void onLongPress();
    }

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    /**
     * Buffer reused by currentScale to read the matrix without allocating.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * Scale that fits the whole bitmap in the view, recomputed by fitCenter.
     */
    private float fitScale = 1f;
    private RectF centerRegion;
    private OnSingleTapListener singleTapListener;
    private OnLongPressListener longPressListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed comes only once a double tap is ruled out. With no region
                // set, a tap anywhere counts.
                if (singleTapListener != null && (centerRegion == null || centerRegion.contains(e.getX(), e.getY()))) {
                    singleTapListener.onSingleTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1% margin treats scales just above fit as not zoomed. With fitScale 0.5, a
                // scale of 0.504 counts as fitted, so a double tap zooms in instead of resetting.
                if (currentScale() > fitScale * 1.01f) {
                    fitCenter();
                } else {
                    // Doubles the current scale around the tap, within the limits that zoom
                    // applies.
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (currentScale() > fitScale * 1.01f) {
                    // Scroll distances are the old position minus the new, so negating them moves
                    // the picture with the finger.
                    matrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longPressListener != null) {
                    longPressListener.onLongPress();
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so zoom multiplies it onto
                // the current scale.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnSingleTabListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    /** Single taps count only inside this region (view coordinates); null: the whole view. */
    public void setCenterRegion(RectF region) {
        centerRegion = region;
    }

    /** Shows the bitmap whole, centred in the view. */
    public void showBitmapFitCenter(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the picture, so any zoom and pan are lost.
        fitCenter();
    }

    private void fitCenter() {
        // With no bitmap or before layout there is nothing to fit. onSizeChanged calls again once
        // the view has a size.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // In a 1080x1920 view, a 2160x1440 bitmap gets min(0.5, 1.333) = 0.5. It is drawn 1080x720
        // and moved down (1920 - 720) / 2 = 600.
        fitScale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * fitScale) / 2f,
                (getHeight() - bitmap.getHeight() * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        matrix.getValues(values);
        // Scales are always equal on both axes and there is no rotation, so the x scale alone
        // gives the zoom.
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (bitmap == null) {
            return;
        }
        float scale = currentScale();
        // Clamps the result between fit and four times fit. With fit 0.5, scale 1.8 and factor
        // 1.5, 2.7 becomes 2.0, so the matrix is scaled by 2.0 / 1.8.
        float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
        // Scaling about the focus point keeps that point of the picture under the fingers.
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the picture on screen: centred along a side where it is smaller than the view, edge to edge where larger. */
    private void applyMatrix() {
        mapBounds();
        float dx = shift(bounds.left, bounds.right, getWidth());
        float dy = shift(bounds.top, bounds.bottom, getHeight());
        // The correction is added after the zoom or scroll, which moves the picture back into
        // place.
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * Returns the offset along one axis. A 1000-wide picture from -100 in a 1080 view gets 40 +
     * 100 = 140, which centres it. A wider picture is pulled so no gap shows: a left edge at 50
     * gives -50, and a right edge at 1000 gives +80.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0f;
    }

    private void mapBounds() {
        // Needs a bitmap; every caller checks for null first.
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
    }

    /** A zoomed picture takes horizontal drags until its edge shows, so the pager turns only then. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (bitmap == null) {
            return false;
        }
        mapBounds();
        // Half-pixel slack keeps rounding from reporting a fitted edge as scrollable.
        return direction < 0 ? bounds.left < -0.5f : bounds.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a pinch the gesture detector gets no events, so two fingers do not also pan or
        // tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always claiming the event keeps the rest of the gesture coming to this view.
        return true;
    }
}
