/*
 * Types for an open-browser call: a url, an app scheme and two long flags about the app go in, and
 * the result is empty.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_openBrowserModel {
    public static class Param implements Serializable {
        public String url;
        public long isAppInstalled;
        public long showOpenAppDialog;
        public String appScheme;
    }

    public static class Result implements Serializable {
    }
}
