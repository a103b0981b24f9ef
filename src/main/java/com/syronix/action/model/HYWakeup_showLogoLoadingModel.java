/*
 * Types for showing logo loading. The parameter holds a long timeout, a background string and a
 * long opacity, and the result is empty.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_showLogoLoadingModel {
    public static class Param implements Serializable {
        // 超时时间
        public long timeout;
        // 背景
        public String background;
        // 背景透明度
        public long backgroundOpacity;
    }

    public static class Result implements Serializable {
    }
}
