package com.syronix.common.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The web view the hybrid pages run in: the system WebView, with touch and over-scroll events
 * handed to a {@link WebViewCallbackClient} that subclasses may supply.
 */
public class WebView extends android.webkit.WebView {
    /**
     * When set, this client gets every touch and over-scroll instead of the system view. It must
     * call the super methods to get the default handling.
     */
    private WebViewCallbackClient callbackClient;
    /**
     * Set by destroy before the system teardown runs, so isWebViewDestroyed turns true even if
     * that teardown throws.
     */
    private boolean destroyed;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The system view that draws the page: this view itself. */
    public android.webkit.WebView getSystemWebView() {
        return this;
    }

    /** Sets the page's background and this view's own background drawable, as a wrapper view would have. */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Replaces any background drawable the layout gave this view.
        setBackground(new android.graphics.drawable.ColorDrawable(color));
    }

    public void setWebViewCallbackClient(WebViewCallbackClient client) {
        this.callbackClient = client;
    }

    public boolean isWebViewDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The client's return value is the result. The system handling runs only if the client
        // calls superOnTouchEvent.
        if (callbackClient != null) {
            return callbackClient.onTouchEvent(event, this);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // With a client set, the system over-scroll handling runs only if the client calls
        // superOnOverScrolled.
        if (callbackClient != null) {
            callbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, this);
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * The way back to the system handling for HybridCallbackClient. Calling onTouchEvent here
     * would loop back into the client.
     */
    boolean superOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    void superOnOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /** A client that lets the view handle the events as it would without one. */
    public static class HybridCallbackClient implements WebViewCallbackClient {
        @Override
        public boolean onTouchEvent(MotionEvent event, View view) {
            // The cast needs view to be this package's WebView. Any other view throws
            // ClassCastException.
            return ((WebView) view).superOnTouchEvent(event);
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            ((WebView) view).superOnOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }
}
