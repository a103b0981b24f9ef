package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_getExportScheduleInfoModel {
    public static class Param implements Serializable {
    }

    public static class Result implements Serializable {
        /**
         * Types for an export-schedule-info call: it takes no parameters and returns a single
         * string result.
         */
        public String result;
    }
}
