/*
 * Builds a request to /share_schedulev2 carrying one schedule string and stores Share_schedule in
 * its __aClass. Share_schedule holds errMsg and shareId, both starting as empty strings rather
 * than null.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import util.StringUtils;

public class Share_schedule implements Serializable {

    public static class ShareScheduleRequest extends InputBase {
        public String schedule;

        public ShareScheduleRequest(String schedule) {
            this.__aClass = Share_schedule.class;
            this.__url = "/share_schedulev2";
            this.__pid = "";
            this.__method = 1;
            this.schedule = schedule;
        }

        public static ShareScheduleRequest create(String schedule) {
            return new ShareScheduleRequest(schedule);
        }

        @Override
        public Map getParams() {
            HashMap hashMap = new HashMap();
            hashMap.put("schedule", this.schedule);
            return hashMap;
        }

        /**
         * The schedule string is encoded with StringUtils.encode here but put in raw by getParams,
         * so the two forms differ whenever it contains characters the encoder changes.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(this.__pid));
            sb.append("/share_schedulev2?");
            sb.append("&schedule=");
            sb.append(StringUtils.encode(this.schedule));
            return sb.toString();
        }
    }

    public String errMsg = "";
    public String shareId = "";

}
