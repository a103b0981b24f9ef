/*
 * Holds the code and description of a failed page request, as a web view client's onReceivedError
 * receives them; both are fixed at construction.
 */
package com.syronix.common.web;

/** A load error of a page request. */
public class WebResourceError {
    private final int errorCode;
    private final CharSequence description;

    public WebResourceError(int errorCode, CharSequence description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public CharSequence getDescription() {
        return description;
    }
}
