package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import hosts.HostConfig;

import requests.InputBase;

import util.StringUtils;

public class Getv2 implements Serializable {

    public String errMsg = "";
    public String shareData = "";

    /**
     * Looks up shared schedule data by key; the result lands in shareData as a string.
     */
    public static class Getv2Request extends InputBase {

        public String key;

        public static Getv2Request create(String key) {
            return new Getv2Request(key);
        }

        public Getv2Request(String key) {
            super();
            __aClass = Getv2.class;
            __url = "/share_schedule/getv2";
            __pid = "";
            // This is the only request here that sets __method to 0; the others use 1.
            __method = 0;
            this.key = key;
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("key", key);
            return params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(__pid)).append("/share_schedule/getv2").append("?");
            // The same "?&key=" layout as the other requests, with the key URL-encoded here.
            // getParams puts it in unencoded.
            sb.append("&key=").append(StringUtils.urlEncode(key));
            return sb.toString();
        }
    }
}
