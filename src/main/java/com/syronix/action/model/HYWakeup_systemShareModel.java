/*
 * Types for a system share call: a shareContent string goes in, and a long result comes out.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_systemShareModel {
    public static class Param implements Serializable {
        public String shareContent;
    }

    public static class Result implements Serializable {
        public long result;
    }
}
