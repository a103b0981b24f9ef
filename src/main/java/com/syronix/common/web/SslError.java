/*
 * Wraps the platform SSL error and passes its primary error code and its URL through to the web
 * clients.
 */
package com.syronix.common.web;

/** A certificate error of a page load. */
public class SslError {
    private final android.net.http.SslError error;

    public SslError(android.net.http.SslError error) {
        this.error = error;
    }

    public int getPrimaryError() {
        return error.getPrimaryError();
    }

    public String getUrl() {
        return error.getUrl();
    }
}
