/*
 * Draws its image rotated about the view's center by a stored angle in degrees. setRotate stores
 * the angle and requests a redraw, and onDraw applies it to the canvas before drawing.
 */
package com.homework.searchai.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RotateAnimImageView extends AppCompatImageView {

    private float mRotate;

    public RotateAnimImageView(Context context) {
        super(context);
    }

    public RotateAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateAnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring around the rotation keeps it from affecting anything drawn on the
        // same canvas afterwards.
        canvas.save();
        // The pivot uses integer division, so odd sizes round down by half a pixel.
        canvas.rotate(mRotate, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
        } catch (Exception e) {
        }
    }

    /**
     * Positive degrees rotate clockwise on screen.
     */
    public void setRotate(float degree) {
        mRotate = degree;
        invalidate();
    }
}
