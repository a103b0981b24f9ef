/*
 * Request and reply model for a school's timetable script. ScriptEnpluginRequest gives the
 * InputBase layer the reply class, path, host id and method. It sends schoolName and schoolType as
 * parameters, and the reply fills data.
 */
package com.lantatec.yzune.wakeupschedule.aaa.model;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;
import util.StringUtils;

/** The script that runs on a school system's page to read its timetable. */
public class ScriptEnpluginBean implements Serializable {
    /**
     * Starts as an empty string rather than null.
     */
    public String data = "";

    /** Asks for the script of a school. */
    public static class ScriptEnpluginRequest extends InputBase {
        public String schoolName;
        public String schoolType;

        public static ScriptEnpluginRequest create(String schoolName, String schoolType) {
            return new ScriptEnpluginRequest(schoolName, schoolType);
        }

        public ScriptEnpluginRequest(String schoolName, String schoolType) {
            __aClass = ScriptEnpluginBean.class;
            __url = "/wakeup/school/export/scriptenplugin";
            __pid = "";
            __method = 1;
            this.schoolName = schoolName;
            this.schoolType = schoolType;
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> requestMap = new HashMap<>();
            // The names and values here match the query string that toString builds.
            requestMap.put("schoolName", schoolName);
            requestMap.put("schoolType", schoolType);
            return requestMap;
        }

        @Override
        public String toString() {
            // Builds the full address from the host of this request's pid and the path. Both
            // values are URL-encoded with StringUtils.urlEncode.
            return HostConfig.getHost(__pid) + "/wakeup/school/export/scriptenplugin?&schoolName="
                    + StringUtils.urlEncode(schoolName) + "&schoolType=" + StringUtils.urlEncode(schoolType);
        }
    }
}
