/*
 * Types for a user-info update with no parameters. The result has the user-info query's fields but
 * omits vipType and isPermanentVip.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_updateUserInfoModel {
    public static class Param implements Serializable {

    }

    public static class Result implements Serializable {
        public long uid;
        public String uname;
        public long gradeId;
        public String gradeName;
        public long schoolId;
        public String schoolName;
        public String phone;
        public long vipStatus;
        public long vipEndTime;
    }
}
