/*
 * A frame layout that reports each dispatched touch event and its dispatch result to an optional
 * listener, and tells an optional timer holder when its window shows or hides.
 */
package com.lorradex.gy;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lorradex.lp.TimerHolder;
import com.lorradex.nk.TouchListener;

public class UGTimerContainer extends FrameLayout {

    public TimerHolder timerHolder;
    public final TouchListener touchListener;

    public UGTimerContainer(@NonNull final Context context, final TouchListener touchListener) {
        super(context);
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The parent dispatch runs first so the listener gets its result; that status is returned
        // unchanged.
        boolean status = super.dispatchTouchEvent(ev);
        if (touchListener != null) {
            touchListener.onDispatched(this, ev, status);
        }
        return status;
    }

    @Override
    public void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (timerHolder != null) {
            // Any other value, such as INVISIBLE or GONE, counts as hidden.
            if (visibility == View.VISIBLE) {
                timerHolder.onVisible();
            } else {
                timerHolder.onHidden();
            }
        }
    }

    /**
     * A new holder gets only later visibility changes; null stops the callbacks.
     */
    public void setTimerHolder(final TimerHolder timerHolder) {
        this.timerHolder = timerHolder;
    }
}
