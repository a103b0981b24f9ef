package com.syronix.common.web;

/** Decides whether a load with a certificate error goes on. */
public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    /**
     * Both calls go straight to the platform handler, which must not be null.
     */
    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void proceed() {
        handler.proceed();
    }

    public void cancel() {
        handler.cancel();
    }
}
