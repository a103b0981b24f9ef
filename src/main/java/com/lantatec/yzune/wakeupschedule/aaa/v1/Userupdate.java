/*
 * Sends the user's grade and school and reads back the school the server keeps. UserupdateRequest
 * holds all four values as strings and sends them under the same names. The reply fields sit on
 * the outer class, after the request.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

/** The user's grade and school as the server keeps them; schoolId 0 where it knows no school. */
public class Userupdate implements Serializable {

    // 设置年级和学校
    public static class UserupdateRequest extends InputBase {
        public String gradeId;
        public String gradeName;
        /**
         * The request sends schoolId as a String, while the reply's schoolId is a long.
         */
        public String schoolId;
        public String schoolName;

        public UserupdateRequest(String gradeId, String gradeName, String schoolId, String schoolName) {
            this.__aClass = Userupdate.class;
            this.__url = "/wakeup/user/update";
            this.__pid = "";
            this.__method = 1;
            this.gradeId = gradeId;
            this.gradeName = gradeName;
            this.schoolId = schoolId;
            this.schoolName = schoolName;
        }

        public static UserupdateRequest create(String gradeId, String gradeName, String schoolId, String schoolName) {
            return new UserupdateRequest(gradeId, gradeName, schoolId, schoolName);
        }

        @Override
        public Map getParams() {
            // Each value goes in as given, including null.
            HashMap hashMap = new HashMap();
            hashMap.put("gradeId", this.gradeId);
            hashMap.put("gradeName", this.gradeName);
            hashMap.put("schoolId", this.schoolId);
            hashMap.put("schoolName", this.schoolName);
            return hashMap;
        }

        public String toString() {
            // Puts the host and path before the four values, which are joined into the query as
            // they stand, with no encoding.
            return HostConfig.getHost(this.__pid) + "/wakeup/user/update?&gradeId=" + this.gradeId
                    + "&gradeName=" + this.gradeName + "&schoolId=" + this.schoolId + "&schoolName=" + this.schoolName;
        }
    }

    /**
     * With no school the reply keeps these defaults: 0 and an empty string.
     */
    public long schoolId = 0;
    public String schoolName = "";
}
