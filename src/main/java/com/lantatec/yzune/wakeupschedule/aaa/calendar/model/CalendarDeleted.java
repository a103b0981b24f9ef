package com.lantatec.yzune.wakeupschedule.aaa.calendar.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import request.BaseRequest;

import util.StringUtils;

public class CalendarDeleted implements Serializable {
    public static class DeletedRequest extends BaseRequest {

        /**
         * The ids arrive as one string and are sent unchanged; this class does not split or check
         * them.
         */
        public DeletedRequest(String calendarIds) {
            super();

            __aClass = CalendarDeleted.class;
            __url = "/wakeup/calendar/deleted";
            __pid = "";
            __method = 1;

            this.calendarIds = calendarIds;
        }

        public static DeletedRequest create(String calendarIds) {
            return new DeletedRequest(calendarIds);
        }

        @Override
        public Map getParams() {
            Map params = new HashMap();
            params.put("calendarIds", calendarIds);
            return params;
        }

        public String calendarIds;

        @Override
        public String toString() {
            // The query starts with "?&" because every parameter is prefixed with "&"; the value
            // is URL-encoded here but goes raw into getParams.
            return HostConfig.getHost(__pid) + "/wakeup/calendar/deleted?"
                    + "&calendarIds=" + StringUtils.encode(this.calendarIds);
        }
    }
}
