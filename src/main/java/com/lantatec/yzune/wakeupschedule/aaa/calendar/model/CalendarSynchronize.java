package com.lantatec.yzune.wakeupschedule.aaa.calendar.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import request.BaseRequest;

import util.StringUtils;

public class CalendarSynchronize implements Serializable {
    public static class SynchronizeRequest extends BaseRequest {

        /**
         * Both values are strings; isAllSynchronize is passed as text, not a boolean, and list is
         * sent as one string.
         */
        public SynchronizeRequest(String list, String isAllSynchronize) {
            super();

            __aClass = CalendarSynchronize.class;
            __url = "/wakeup/calendar/synchronize";
            __pid = "";
            __method = 1;

            this.list = list;
            this.isAllSynchronize = isAllSynchronize;
        }

        public static SynchronizeRequest create(String list, String isAllSynchronize) {
            return new SynchronizeRequest(list, isAllSynchronize);
        }

        @Override
        public Map getParams() {
            // Both keys are always present, even when null, keeping the parameter set fixed at
            // two.
            Map params = new HashMap();
            params.put("list", list);
            params.put("isAllSynchronize", isAllSynchronize);
            return params;
        }

        public String list;
        public String isAllSynchronize;

        @Override
        public String toString() {
            // Query order matches getParams: list first, then isAllSynchronize, each URL-encoded.
            return HostConfig.getHost(__pid) + "/wakeup/calendar/synchronize?"
                    + "&list=" + StringUtils.encode(this.list)
                    + "&isAllSynchronize=" + StringUtils.encode(this.isAllSynchronize);
        }
    }
}
