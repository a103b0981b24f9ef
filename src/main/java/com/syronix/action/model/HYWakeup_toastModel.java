/*
 * Types for a toast call with text and a long duration, returning an empty result.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_toastModel {
    public static class Param implements Serializable {
        public String text;
        public long duration;
    }

    public static class Result implements Serializable {

    }
}
