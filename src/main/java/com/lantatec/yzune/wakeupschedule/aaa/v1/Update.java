/*
 * Builds a request to /wakeup/user/holidays/update with three string values: dndSwitch, grayDegree
 * and holidays. Update itself declares no fields and is the class the request stores in __aClass.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import util.StringUtils;

public class Update implements Serializable {

    public static class UpdateRequest extends InputBase {
        /**
         * All three values are Strings, so the caller must do any formatting of the switch, degree
         * or holiday list before calling create.
         */
        public String dndSwitch;
        public String grayDegree;
        public String holidays;

        public UpdateRequest(String dndSwitch, String grayDegree, String holidays) {
            this.__aClass = Update.class;
            this.__url = "/wakeup/user/holidays/update";
            this.__pid = "";
            this.__method = 1;
            this.dndSwitch = dndSwitch;
            this.grayDegree = grayDegree;
            this.holidays = holidays;
        }

        public static UpdateRequest create(String dndSwitch, String grayDegree, String holidays) {
            return new UpdateRequest(dndSwitch, grayDegree, holidays);
        }

        @Override
        public Map getParams() {
            HashMap hashMap = new HashMap();
            hashMap.put("dndSwitch", this.dndSwitch);
            hashMap.put("grayDegree", this.grayDegree);
            hashMap.put("holidays", this.holidays);
            return hashMap;
        }

        /**
         * Encodes each of the three values with StringUtils.encode, in the same order getParams
         * puts them into the map, after the host that HostConfig.getHost returns for __pid.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(this.__pid));
            sb.append("/wakeup/user/holidays/update?");
            sb.append("&dndSwitch=");
            sb.append(StringUtils.encode(this.dndSwitch));
            sb.append("&grayDegree=");
            sb.append(StringUtils.encode(this.grayDegree));
            sb.append("&holidays=");
            sb.append(StringUtils.encode(this.holidays));
            return sb.toString();
        }
    }
}
