/*
 * Types for a set-permissions call that takes one permission string and returns an empty result.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_setPermissionsModel {
    public static class Param implements Serializable {
        public String permission;
    }

    public static class Result implements Serializable {

    }
}
