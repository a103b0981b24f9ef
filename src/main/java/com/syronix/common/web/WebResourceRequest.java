/*
 * Wraps the platform request so web view clients can see its URL, main-frame flag, method and
 * headers; each getter reads the wrapped request on every call.
 */
package com.syronix.common.web;

import android.net.Uri;

import java.util.Map;

/** A request of a page, as the system web view reports it. */
public class WebResourceRequest {
    private final android.webkit.WebResourceRequest request;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        this.request = request;
    }

    public Uri getUrl() {
        return request.getUrl();
    }

    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    public String getMethod() {
        return request.getMethod();
    }

    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }
}
