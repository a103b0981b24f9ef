/*
 * Holds a user profile as public fields that start as empty strings, 0 or false. It pairs the
 * profile with a Request for /session/submit/userinfo on the "saas-passport" host key. Request can
 * only be created through build, because its constructor is private, and it exposes its one value
 * through a typed map.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserInfo implements Serializable {
    public String uid = "";
    public String phone = "";
    public String uname = "";
    public String cryptUid = "";
    public String avatar = "";
    public String nickName = "";
    public String educationKey = "";
    public String educationValue = "";
    public String schoolId = "";
    public String schoolName = "";
    public String startTime = "";
    public String endTime = "";
    public String subjectId = "";
    public String subjectName = "";
    public String grade = "";
    public String gradeName = "";
    public String focusOnContent = "";
    public String location = "";
    public int avatarAuditStatus = 0;
    public int unameAuditStatus = 0;
    public String avatarChangeTimeLimit = "";
    public String unameChangeTimeLimit = "";
    public int vipStatus = 0;
    public long vipEndTime = 0;
    public boolean upGradeFlag = false;
    public int isPermanentVip = 0;
    public int vipType = 0;

    /** Asks for the user info of the session zybuss. */
    public static class Request extends InputBase {
        public String zybuss;

        /**
         * Private, so outside UserInfo the only way to create a Request is Request.build.
         */
        private Request(String zybuss) {
            this.__aClass = UserInfo.class;
            this.__url = "/session/submit/userinfo";
            this.__pid = "saas-passport";
            this.__method = 1;
            this.zybuss = zybuss;
        }

        public static Request build(String zybuss) {
            return new Request(zybuss);
        }

        /**
         * Returns a new typed Map<String, Object> holding the raw zybuss; unlike the sibling
         * requests, this class defines no toString that builds a URL.
         */
        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("zybuss", zybuss);
            return params;
        }
    }
}
