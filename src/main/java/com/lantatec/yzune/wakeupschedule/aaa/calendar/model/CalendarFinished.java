package com.lantatec.yzune.wakeupschedule.aaa.calendar.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import request.BaseRequest;

import util.StringUtils;

public class CalendarFinished implements Serializable {
    public static class FinishedRequest extends BaseRequest {

        /**
         * The end date comes before the start date in the parameter order, so callers must pass
         * them in that order.
         */
        public FinishedRequest(String calendarId, String finishedEndDate, String finishedStartDate) {
            super();

            __aClass = CalendarFinished.class;
            __url = "/wakeup/calendar/finished";
            __pid = "";
            __method = 1;

            this.calendarId = calendarId;
            this.finishedEndDate = finishedEndDate;
            this.finishedStartDate = finishedStartDate;
        }

        public static FinishedRequest create(String calendarId, String finishedEndDate, String finishedStartDate) {
            return new FinishedRequest(calendarId, finishedEndDate, finishedStartDate);
        }

        @Override
        public Map getParams() {
            // All three keys are always put, even when a value is null, so the map always holds
            // exactly three entries.
            Map params = new HashMap();
            params.put("calendarId", calendarId);
            params.put("finishedEndDate", finishedEndDate);
            params.put("finishedStartDate", finishedStartDate);
            return params;
        }

        public String calendarId;
        public String finishedEndDate;
        public String finishedStartDate;

        @Override
        public String toString() {
            // Uses the same key names as getParams, each value URL-encoded, so this string mirrors
            // the sent parameters.
            return HostConfig.getHost(__pid) + "/wakeup/calendar/finished?"
                    + "&calendarId=" + StringUtils.encode(this.calendarId)
                    + "&finishedEndDate=" + StringUtils.encode(this.finishedEndDate)
                    + "&finishedStartDate=" + StringUtils.encode(this.finishedStartDate);
        }
    }
}
