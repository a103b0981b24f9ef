package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import network.RequestBase;

import util.StringUtils;

public class Share_schedule implements Serializable {

    /**
     * Carries the whole schedule as one string to the v2 share endpoint.
     */
    public static class ShareScheduleRequest extends RequestBase {
        public String schedule;

        public ShareScheduleRequest(String str) {
            this.__aClass = Share_schedule.class;
            this.__url = "/share_schedulev2";
            this.__pid = "";
            this.__method = 1;
            this.schedule = str;
        }

        public static ShareScheduleRequest create(String str) {
            return new ShareScheduleRequest(str);
        }

        @Override
        public Map getParams() {
            HashMap hashMap = new HashMap();
            hashMap.put("schedule", this.schedule);
            return hashMap;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getBaseUrl(this.__pid));
            sb.append("/share_schedulev2?");
            // The schedule string is URL-encoded only here, while getParams keeps it raw for the
            // request layer.
            sb.append("&schedule=");
            sb.append(StringUtils.encode(this.schedule));
            return sb.toString();
        }
    }

    public String errMsg = "";
    /**
     * shareId defaults to an empty string, so an empty value means no id came back rather than
     * null.
     */
    public String shareId = "";

}
