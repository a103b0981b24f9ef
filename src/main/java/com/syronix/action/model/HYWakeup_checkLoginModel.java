/*
 * Types for a check-login call: it takes no parameters and returns loginState as a long.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_checkLoginModel {
    public static class Param implements Serializable {
    }

    public static class Result implements Serializable {
        public long loginState;
    }
}
