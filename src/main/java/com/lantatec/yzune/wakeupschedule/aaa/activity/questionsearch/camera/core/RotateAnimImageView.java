/*
 * Draws an ImageView rotated by a settable angle in degrees about its center. setRotate stores the
 * angle and calls invalidate so onDraw repaints with it.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity.questionsearch.camera.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateAnimImageView extends ImageView {
    private float mRotate;

    public RotateAnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation from carrying over to later drawing on the same
        // canvas.
        canvas.save();
        // The pivot uses integer division, so a width of 101 gives a center of 50.
        canvas.rotate(mRotate, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
        invalidate();
    }

    public RotateAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateAnimImageView(Context context) {
        super(context);
    }
}
