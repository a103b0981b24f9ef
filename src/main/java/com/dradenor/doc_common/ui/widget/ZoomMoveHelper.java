package com.dradenor.doc_common.ui.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger zoom and move of {@link DrawView}'s picture: one finger draws, two fingers scale and
 * move the view's content. Points of a touch are mapped back into the unzoomed picture.
 */
public class ZoomMoveHelper {
    private static final float MAX_SCALE = 4f;

    private final View view;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private Rect imageRect;
    private float lastSpan;
    private float lastMidX;
    private float lastMidY;
    private boolean zooming;

    public ZoomMoveHelper(View view) {
        this.view = view;
    }

    public void setImageRect(Rect rect) {
        imageRect = rect;
    }

    /** The x of a view point in the unzoomed picture's coordinates. */
    public float toImageX(float x) {
        // The matrix only scales evenly and translates, so x never depends on y; 0 is a filler.
        return map(x, 0f)[0];
    }

    public float toImageY(float y) {
        return map(0f, y)[1];
    }

    private float[] map(float x, float y) {
        float[] pts = {x, y};
        // Inverted on each call, so the mapping always follows the latest pinch.
        matrix.invert(inverse);
        inverse.mapPoints(pts);
        return pts;
    }

    /** Takes the event when two fingers are down (or were, until all are lifted). */
    public boolean handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // After a pinch the finger left down is still taken, so it does not draw, until it lifts
        // too.
        if (event.getPointerCount() < 2) {
            boolean consumed = zooming;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                zooming = false;
            }
            return consumed;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float span = (float) Math.sqrt(dx * dx + dy * dy);
        float midX = (event.getX(0) + event.getX(1)) / 2f;
        float midY = (event.getY(0) + event.getY(1)) / 2f;
        // The first two-finger event, or a new finger, only records span and midpoint, so the
        // picture does not jump.
        if (!zooming || action == MotionEvent.ACTION_POINTER_DOWN) {
            zooming = true;
        } else if (action == MotionEvent.ACTION_MOVE && lastSpan > 0f) {
            float[] values = new float[9];
            matrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            float factor = span / lastSpan;
            // Keeps the total scale within 1..4: at scale 2 a factor of 3 becomes 2, giving 4.
            factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
            matrix.postScale(factor, factor, midX, midY);
            // The midpoint's shift moves the picture along with the fingers.
            matrix.postTranslate(midX - lastMidX, midY - lastMidY);
            view.invalidate();
        }
        lastSpan = span;
        lastMidX = midX;
        lastMidY = midY;
        return true;
    }

    public void applyTransform(Canvas canvas) {
        canvas.concat(matrix);
    }

    public void reset() {
        matrix.reset();
        zooming = false;
        view.invalidate();
    }
}
