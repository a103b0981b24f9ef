package com.syronix.common.web;

import java.io.InputStream;

/** A response a client gives the web view in place of loading the request. */
public class WebResourceResponse extends android.webkit.WebResourceResponse {
    /**
     * It is a platform response itself, so it can be handed to the system web view as it is.
     */
    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
