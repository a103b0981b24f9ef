/*
 * Types for a schedule-info call with no parameters. The result carries time, time list, course
 * base and course detail, all as strings.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_getScheduleInfoModel {
    public static class Param implements Serializable {
    }

    public static class Result implements Serializable {
        //课表
        public String schedule;
        public String time;
        public String timeList;
        public String courseBase;
        public String courseDetail;
    }
}
