/*
 * Types for a user-info query with no parameters. The result carries user, grade, school, phone
 * and VIP fields, with vipType set to 0 when it is not assigned.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_getuserinfoModel {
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
        public int vipType = 0;
        public int isPermanentVip;

        public long vipStatus;
        public long vipEndTime;
    }
}
