/*
 * Response model for the user holidays endpoint plus its request, which takes no parameters. The
 * response carries year, version, dndSwitch, grayDegree and a list of HolidaysItem entries, each
 * with start, end, enable and desc.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

public class Holidays implements Serializable {

    public int dndSwitch = 0;
    public int grayDegree = 0;
    /**
     * Starts as an empty list rather than null, so it can be iterated even when no holidays are
     * filled in.
     */
    public List<HolidaysItem> holidays = new ArrayList<>();
    public int version = 0;
    public int year = 0;

    public static class HolidaysItem implements Serializable {

        public String desc = "";
        public int enable = 0;
        public int end = 0;
        public int start = 0;

    }

    public static class HolidaysRequest extends InputBase {

        public static HolidaysRequest create() {
            return new HolidaysRequest();
        }

        /**
         * Only the base request fields are set here, since this request has no fields of its own.
         */
        public HolidaysRequest() {
            super();
            __aClass = Holidays.class;
            __url = "/wakeup/user/holidays";
            __pid = "";
            __method = 1;
        }

        @Override
        public Map<String, Object> getParams() {
            // A fresh empty map on each call, matching a URL that has no query pairs.
            Map<String, Object> params = new HashMap<>();
            return params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Nothing follows the "?", so the URL is just the host, the path and a trailing "?".
            sb.append(HostConfig.getHost(__pid)).append("/wakeup/user/holidays").append("?");
            return sb.toString();
        }
    }
}
