/*
 * Models a request to the calendar clear path. The nested request sets its endpoint data in the
 * constructor, sends no parameters, and prints the host for its pid followed by the same path as
 * its string form.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

public class CalendarClear implements Serializable {
    public static class ClearRequest extends InputBase {

        public ClearRequest() {
            super();

            __aClass = CalendarClear.class;
            __url = "/wakeup/calendar/clear";
            __pid = "";
            __method = 1;
        }

        public static ClearRequest create() {
            return new ClearRequest();
        }

        @Override
        public Map getParams() {
            Map params = new HashMap();
            return params;
        }

        @Override
        public String toString() {
            // The path here repeats the one stored in __url, so a change to one must be made to
            // the other.
            return HostConfig.getHost(__pid) + "/wakeup/calendar/clear?";
        }
    }
}
