package com.lantatec.yzune.wakeupschedule.schedule_import.v2;

import com.syronix.common.web.WebView;

/**
 * Lets the import parser follow and steer the pages of a {@link ParserCacheHybridWebView}; the
 * defaults change nothing.
 */
public class ParserWebViewAdapter {
    /**
     * All three hooks do nothing here; a subclass overrides the ones it needs.
     */
    public void attachTo(ParserCacheHybridWebView webView) {
    }

    public void onPageStarted(WebView webView, String url) {
    }

    /** Whether the adapter takes this load over, so the web view does not load it. */
    public boolean shouldOverrideUrlLoading(WebView webView, String url, boolean isForMainFrame) {
        // Returning false lets the web view load the URL itself.
        return false;
    }
}
