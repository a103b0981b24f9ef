/*
 * Turns a tap on the image into a bubble selection. handleClick follows one gesture. ACTION_DOWN
 * records the start point, and a second pointer marks the gesture as a zoom. ACTION_UP decides
 * whether the gesture was a click and maps the point back to image coordinates. It then hit-tests
 * each bubble by its shape and then by its path, keeps one winner selected and passes that
 * winner's id to iClick.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity.search.whole;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lantatec.yzune.wakeupschedule.aaa.activity.search.base.BaseBubble;
import com.lantatec.yzune.wakeupschedule.aaa.activity.search.base.BaseImageDecorContainer;

import tracking.EventTracker;

public class ImageDecorContainer extends BaseImageDecorContainer<ManyBubble> {
    public ImageDecorContainer(Context context) {
        this(context, null);
    }

    public ImageDecorContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageDecorContainer(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @Override
    public void init() {
        super.init();
        mDrawHelper = new DrawHelper(getContext(), this);
    }

    @Override
    public boolean handleClick(final MotionEvent ev) {

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is copied with obtain because the framework recycles the event it
                // passes in; lastX and lastY keep the start point for the click test on ACTION_UP.
                mEvDown = MotionEvent.obtain(ev);
                lastX = mEvDown.getX();
                lastY = mEvDown.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a zoom, so lifting it never counts as a
                // click; the flag is cleared on every ACTION_UP.
                mIsZoomDetected = true;
                break;

            case MotionEvent.ACTION_UP:
                mEvUp = MotionEvent.obtain(ev);
                float upX = mEvUp.getX();
                float upY = mEvUp.getY();
                // A click means movement under 4 pixels on each axis: down at (100, 100) and up at
                // (103, 98) is a click, but up at (105, 100) is not.
                boolean isClick = Math.abs(lastX - upX) < 4.0F && Math.abs(lastY - upY) < 4.0F;
                if (!mIsZoomDetected && isClick) {
                    if (mDrawableMatrix != null) {
                        // Undoes the image transform: with translation 20 and scale 2, a tap at x
                        // = 120 maps to (120 - 20) / 2 = 50 in image space.
                        float originX = (upX - getTranslationX(mDrawableMatrix)) / getScaleX(mDrawableMatrix);
                        float originY = (upY - getTranslationY(mDrawableMatrix)) / getScaleX(mDrawableMatrix);
                        // Among all hit bubbles, the one with the highest priority wins
                        ManyBubble maxBubble = new ManyBubble();
                        boolean hasTarget = false;
                        for (ManyBubble bubble : mBubbles) {
                            boolean isInBubble = checkTouchBubble(bubble, originX, originY);
                            if (isInBubble) {
                                hasTarget = true;
                                // Using >= lets a later hit with equal priority replace an earlier
                                // one, so ties go to the last in mBubbles order.
                                if (bubble.priority >= maxBubble.priority) maxBubble = bubble;
                                bubble.setSelected(true);
                                EventTracker.logEvent("CAMERA_WHOLE_SEARCH_BUBBLE_PATH_CLICK", "answerNum", bubble.answerNum);

                                // A bubble hit by its shape skips the path test, so it is selected
                                // and logged only once.
                                continue;
                            }
                            if (checkTouchPath(bubble.path, (int) originX, (int) originY)) {
                                hasTarget = true;
                                if (bubble.priority >= maxBubble.priority) maxBubble = bubble;
                                bubble.setSelected(true);
                                EventTracker.logEvent("CAMERA_WHOLE_SEARCH_BUBBLE_PATH_CLICK", "answerNum", bubble.answerNum);
                            }
                        }
                        if (hasTarget) {
                            // The loop above selected every hit bubble; this pass clears all
                            // except those whose id equals the winner's.
                            for (BaseBubble bubble : mBubbles) {
                                if (bubble.id != maxBubble.id) {
                                    bubble.setSelected(false);
                                }
                            }
                            if (iClick != null) iClick.onBubbleClick(maxBubble.id);
                        }
                    }
                }
                mIsZoomDetected = false;
                break;
        }
        return false;
    }
}
