package com.lantatec.yzune.wakeupschedule.aaa.model;

import common.KeyboardHeightListener;

import util.StringUtils;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享课表返回信息
 */

public class ShareScheduleBean implements Serializable {

    public String status;
    public String message;
    public String data;

    /**
     * Request that uploads a shared schedule to the synchronize endpoint.
     */
    public static class SynchronizeRequest extends InputBase {
        /**
         * 分享课表
         */
        public String scheduleData;
        /**
         * 教务处id
         */
        public String naSqlId;
        /**
         * 学校
         */
        public String schoolName;

        /**
         * Private so instances are built through newInstance.
         */
        private SynchronizeRequest(String scheduleData, String naSqlId, String schoolName) {
            __aClass = ShareScheduleBean.class;
            __url = "/wakeup/schedule/synchronize";
            __pid = "";
            // Method code 1 is passed to the request base class as is.
            __method = 1;
            this.scheduleData = scheduleData;
            this.naSqlId = naSqlId;
            this.schoolName = schoolName;
        }

        public static SynchronizeRequest newInstance(String scheduleData, String naSqlId, String schoolName) {
            return new SynchronizeRequest(scheduleData, naSqlId, schoolName);
        }

        @Override
        public Map getParams() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("scheduleData", scheduleData);
            params.put("naSqlId", naSqlId);
            params.put("schoolName", schoolName);
            return params;
        }

        @Override
        public String toString() {
            // Builds the full request URL for display or logging; naSqlId is appended without URL
            // encoding, unlike the other two values.
            return KeyboardHeightListener.getBaseUrl(__pid) + "/wakeup/schedule/synchronize?" +
                    "scheduleData=" + StringUtils.encode(scheduleData) +
                    "&" + "naSqlId=" + naSqlId +
                    "&" + "schoolName=" + StringUtils.encode(schoolName);
        }
    }
}
