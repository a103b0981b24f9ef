/*
 * Parameter and result types for a confirm popup: the title and button texts go in, and a long res
 * comes out.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_confirmPopupModel {
    public static class Param implements Serializable {
        public String title;
        public String confirmText;
        public String cancelText;
    }

    public static class Result implements Serializable {
        public long res;
    }
}
