/*
 * Wraps CacheHybridWebView so page-start and URL-loading callbacks are offered first to a
 * pluggable ParserWebViewAdapter, while HTTP errors go to an optional listener. initWebView
 * installs ParserWebViewClient, which reads the outer view's adapter and listener fields on every
 * callback, so both can be set or replaced at any time after setup. The client keeps base-class
 * handling in every callback except SSL errors, which cancel the load, and renderer loss, which
 * removes and destroys the view.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.syronix.common.web.RenderProcessGoneDetail;
import com.syronix.common.web.SslError;
import com.syronix.common.web.SslErrorHandler;
import com.syronix.common.web.WebResourceError;
import com.syronix.common.web.WebResourceRequest;
import com.syronix.common.web.WebResourceResponse;
import com.syronix.common.web.WebView;
import com.syronix.widget.CacheHybridWebView;

import toast.ToastUtils;

public class ParserCacheHybridWebView extends CacheHybridWebView {
    public interface OnReceivedHttpErrorListener {
        void onReceivedHttpError2(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse);
    }

    /**
     * Volatile so a callback thread reads the adapter most recently set, including null after it
     * has been cleared.
     */
    private volatile ParserWebViewAdapter parserWebViewAdapter;
    private OnReceivedHttpErrorListener onReceivedHttpErrorListener;

    public ParserCacheHybridWebView(Context context) {
        super(context);
    }

    public ParserCacheHybridWebView(Context context, boolean isX5Kit) {
        super(context, isX5Kit);
    }

    public ParserCacheHybridWebView(Context context, boolean isX5Kit, int width, int height) {
        super(context, isX5Kit, width, height);
    }

    public ParserCacheHybridWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ParserCacheHybridWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void setOnReceivedHttpErrorListener(OnReceivedHttpErrorListener onReceivedHttpErrorListener) {
        this.onReceivedHttpErrorListener = onReceivedHttpErrorListener;
    }

    @Override
    public void initWebView() {
        super.initWebView();
        // Runs after super.initWebView() so this client replaces whatever client the base set up.
        super.setWebViewClient(new ParserWebViewClient());
    }

    /**
     * The empty body means no flag passed here has any effect in this view.
     */
    @Override
    public void useHybridCoreAction(int flag) {
        // disable
    }

    /**
     * Passing null only stops forwarding; attachTo is called just for a non-null adapter.
     */
    public void setParserWebViewAdapter(ParserWebViewAdapter parserWebViewAdapter) {
        this.parserWebViewAdapter = parserWebViewAdapter;
        if (parserWebViewAdapter != null) {
            parserWebViewAdapter.attachTo(this);
        }
    }

    /**
     * Inner, not static, so each callback reads parserWebViewAdapter and
     * onReceivedHttpErrorListener from the enclosing view.
     */
    public class ParserWebViewClient extends HybridWebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            try {
                if (parserWebViewAdapter != null) {
                    parserWebViewAdapter.onPageStarted(webView, url);
                }
            } finally {
                // In finally so the base handling still runs when the adapter throws; the
                // exception itself still propagates.
                super.onPageStarted(webView, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            // The listener is notified after the base handling and only if one is set.
            if (onReceivedHttpErrorListener != null) {
                onReceivedHttpErrorListener.onReceivedHttpError2(webView, webResourceRequest, webResourceResponse);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            // Every SSL error aborts the load, and super is not called, so the base client never
            // sees it.
            handler.cancel();
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // A view with no context skips the toast but is still detached and destroyed.
            Context context = view.getContext();
            if (context != null) {
                ToastUtils.showToast(context, "网页打开失败了，请稍后重试。");
            }
            // The renderer is gone, so the view can no longer be used: detach it and destroy it.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.destroy();
            // Returning true reports the renderer loss as handled; the view is already destroyed
            // here, so nothing may use it afterwards.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            Uri uri = webResourceRequest.getUrl();
            // Without a URL there is nothing to give the adapter, so the base decides.
            if (uri == null) {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
            String url = uri.toString();
            // The adapter gets the URL text and whether it is a main-frame load; true from the
            // adapter consumes the navigation, false falls through to the base.
            if (parserWebViewAdapter != null
                    && parserWebViewAdapter.shouldOverrideUrlLoading(webView, url, webResourceRequest.isForMainFrame())) {
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // This older callback carries no frame information, so the adapter is told it is a
            // main-frame load.
            if (parserWebViewAdapter != null
                    && parserWebViewAdapter.shouldOverrideUrlLoading(webView, url, true)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

}
