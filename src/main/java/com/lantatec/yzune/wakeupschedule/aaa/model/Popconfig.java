package com.lantatec.yzune.wakeupschedule.aaa.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import hosts.HostProvider;

import net.InputBase;

import util.StringUtils;

/**
 * Response model for the popconfig call. Both fields have defaults, so a freshly built instance
 * never holds null.
 */
public class Popconfig implements Serializable {
    public int applyCompatibility = 0;

    /**
     * Created eagerly so that callers of a new instance can read the tips without a null check.
     */
    public PopupContentConf popupContentConf = new PopupContentConf();

    public static class PopupContentConf implements Serializable {
        public String noticeTip = "";

        public String failureTip = "";

    }

    /**
     * Asks for the popup config for a school. __aClass sets Popconfig as the parsed response type.
     */
    public static class PopconfigRequest extends InputBase {
        public String schoolName;
        public String schoolType;

        public static PopconfigRequest create(String schoolName, String schoolType) {
            return new PopconfigRequest(schoolName, schoolType);
        }

        public PopconfigRequest(String schoolName, String schoolType) {
            __aClass = Popconfig.class;
            __url = "/wakeup/school/export/popconfig";
            __pid = "";
            __method = 1;


            this.schoolName = schoolName;
            this.schoolType = schoolType;
        }

        @Override
        public Map<String, Object> getParams() {
            // Both keys are always present. A null argument is stored as a null map value.
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("schoolName", schoolName);
            requestMap.put("schoolType", schoolType);
            return requestMap;
        }

        @Override
        public String toString() {
            String pidStr = __pid;
            StringBuilder sb = new StringBuilder();
            sb.append(HostProvider.getHost(pidStr)).append("/wakeup/school/export/popconfig?").append("&schoolName=").append(StringUtils.urlEncode(schoolName)).append("&schoolType=").append(StringUtils.urlEncode(schoolType));
            return sb.toString();
        }

    }
}
