/*
 * Types for fetching recent requests, each returned as a pair of url and response strings.
 */
package com.syronix.action.model;

import java.io.Serializable;
import java.util.List;

public class HYWakeup_getLatestRequestModel {
    public static class Param implements Serializable {
        /**
         * Defaults to 5 when the caller does not set count.
         */
        public int count = 5;
    }

    public static class Result implements Serializable {
        public List<HYwakeup_getLatestRequestResult__requests> requests;
    }

    public static class HYwakeup_getLatestRequestResult__requests implements Serializable {
        public String url;
        public String response;
    }
}
