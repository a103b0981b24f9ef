package com.dx.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.airbnb.lottie.LottieAnimationView;

/**
 * A LottieAnimationView that does not take its screen down with it: a failure while drawing or
 * playing an animation is logged and the view stays blank.
 */
public class SecureLottieAnimationView extends LottieAnimationView {
    private static final String TAG = "SecureLottieView";

    public SecureLottieAnimationView(Context context) {
        super(context);
    }

    public SecureLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecureLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only RuntimeException is caught; errors such as OutOfMemoryError still propagate.
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // The frame that failed draws nothing, and the view keeps running.
            Log.w(TAG, "draw failed", e);
        }
    }

    @Override
    public void playAnimation() {
        try {
            super.playAnimation();
        } catch (RuntimeException e) {
            Log.w(TAG, "play failed", e);
        }
    }

    @Override
    public void resumeAnimation() {
        try {
            super.resumeAnimation();
        } catch (RuntimeException e) {
            Log.w(TAG, "resume failed", e);
        }
    }
}
