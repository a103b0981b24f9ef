/*
 * Types for a show-login call with no parameters and a long success result.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_showLoginModel {
    public static class Param implements Serializable {
    }

    public static class Result implements Serializable {
        public long success;
    }
}
