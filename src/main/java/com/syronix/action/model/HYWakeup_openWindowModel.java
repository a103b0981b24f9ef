/*
 * Takes the same fields as the open-native-page model, pageUrl, jumpMode and animType, and returns
 * an empty result.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_openWindowModel {
    public static class Param implements Serializable {
        public String pageUrl;
        public long jumpMode;
        public long animType;
    }

    public static class Result implements Serializable {

    }
}
