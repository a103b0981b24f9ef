package com.syronix.common.web;

import android.view.MotionEvent;
import android.view.View;

/** Receives the touch and over-scroll events of a {@link WebView}. */
public interface WebViewCallbackClient {
    /**
     * view is the WebView that got the event. The returned value becomes its onTouchEvent result.
     */
    boolean onTouchEvent(MotionEvent event, View view);

    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view);
}
