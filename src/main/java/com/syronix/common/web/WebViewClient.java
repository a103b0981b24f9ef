package com.syronix.common.web;

import android.graphics.Bitmap;

/**
 * Page-load events of a {@link WebView}; the hybrid web view forwards the system client's events
 * here. The defaults do what the system web view does without a client.
 */
public class WebViewClient {
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView webView, String url) {
    }

    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
    }

    public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
    }

    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Without an override, any certificate error stops the load.
        handler.cancel();
    }

    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
        // False reports the loss as not handled.
        return false;
    }

    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        // Null lets the web view load the request itself.
        return null;
    }

    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // Falls back to the string form, so overriding only the URL overload covers both.
        return shouldOverrideUrlLoading(webView, request.getUrl().toString());
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // False lets the web view load the URL.
        return false;
    }
}
