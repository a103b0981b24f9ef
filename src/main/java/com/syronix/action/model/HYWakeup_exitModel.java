/*
 * Parameter type carrying backWindow and animType as longs for an exit call, with an empty result.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_exitModel {
    public static class Param implements Serializable {
        public long backWindow;
        public long animType;
    }

    public static class Result implements Serializable {

    }
}
