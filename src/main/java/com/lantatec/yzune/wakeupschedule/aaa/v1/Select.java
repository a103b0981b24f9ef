package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import network.RequestBase;

import util.StringUtils;

public class Select implements Serializable {

    public static class Data implements Serializable {
    }

    /**
     * Sends a schedule id to the select endpoint under an empty pid, so it resolves against
     * whatever base URL HostConfig maps "" to.
     */
    public static class ScheduleSelectRequest extends RequestBase {
        public String scheduleId;

        public ScheduleSelectRequest(String str) {
            this.__aClass = Select.class;
            this.__url = "/wakeup/schedule/select";
            this.__pid = "";
            this.__method = 1;
            this.scheduleId = str;
        }

        public static ScheduleSelectRequest create(String str) {
            return new ScheduleSelectRequest(str);
        }

        @Override
        public Map getParams() {
            HashMap hashMap = new HashMap();
            hashMap.put("scheduleId", this.scheduleId);
            return hashMap;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getBaseUrl(this.__pid));
            sb.append("/wakeup/schedule/select?");
            // This query has no leading "&", unlike most sibling requests, giving a string like
            // "...select?scheduleId=42".
            sb.append("scheduleId=");
            sb.append(StringUtils.encode(this.scheduleId));
            return sb.toString();
        }
    }

    /**
     * Defaults to an empty errMsg and an empty Data, so a parsed response with neither field still
     * leaves them non-null.
     */
    public String errMsg = "";
    public Data data = new Data();

}
