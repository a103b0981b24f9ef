/*
 * Builds a request to /wakeup/schedule/select for one scheduleId and stores Select in its
 * __aClass. Select itself carries an errMsg string and an empty Data object, both given defaults
 * so neither field starts null.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import util.StringUtils;

public class Select implements Serializable {

    public static class Data implements Serializable {
    }

    public static class ScheduleSelectRequest extends InputBase {
        public String scheduleId;

        public ScheduleSelectRequest(String scheduleId) {
            this.__aClass = Select.class;
            this.__url = "/wakeup/schedule/select";
            this.__pid = "";
            this.__method = 1;
            this.scheduleId = scheduleId;
        }

        public static ScheduleSelectRequest create(String scheduleId) {
            return new ScheduleSelectRequest(scheduleId);
        }

        /**
         * Returns a new map on each call holding the raw, unencoded scheduleId; a null id is
         * stored as a null value, which HashMap allows.
         */
        @Override
        public Map getParams() {
            HashMap hashMap = new HashMap();
            hashMap.put("scheduleId", this.scheduleId);
            return hashMap;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(this.__pid));
            sb.append("/wakeup/schedule/select?");
            sb.append("scheduleId=");
            sb.append(StringUtils.encode(this.scheduleId));
            return sb.toString();
        }
    }

    public String errMsg = "";
    public Data data = new Data();

}
