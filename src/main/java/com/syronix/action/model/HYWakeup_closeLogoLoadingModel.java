/*
 * Empty Serializable parameter and result types for a close-logo-loading call.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_closeLogoLoadingModel {
    public static class Param implements Serializable {
    }

    public static class Result implements Serializable {
    }
}
