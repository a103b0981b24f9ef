package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import hosts.HostConfig;

import requests.InputBase;

import util.StringUtils;

public class Empty implements Serializable {

    public Data data = new Data();
    public String errMsg = "";

    public static class Data implements Serializable {
    }

    /**
     * Request for the select/empty path; it sends a single "wpuss" parameter.
     */
    public static class EmptyRequest extends InputBase {

        public String wpuss;

        public static EmptyRequest create(String wpuss) {
            return new EmptyRequest(wpuss);
        }

        public EmptyRequest(String wpuss) {
            super();
            __aClass = Empty.class;
            __url = "/wakeup/schedule/select/empty";
            __pid = "";
            __method = 1;
            this.wpuss = wpuss;
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("wpuss", wpuss);
            return params;
        }

        /**
         * The URL comes out as "...empty?&wpuss=value"; the empty pair after '?' comes from
         * appending '&' right after it.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(__pid)).append("/wakeup/schedule/select/empty").append("?");
            // StringUtils.urlEncode gets the raw field, so how a null wpuss is handled depends on
            // that helper.
            sb.append("&wpuss=").append(StringUtils.urlEncode(wpuss));
            return sb.toString();
        }
    }
}
