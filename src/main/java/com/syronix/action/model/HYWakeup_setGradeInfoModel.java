/*
 * Types for setting school and grade. Four string fields go in, and the result returns msg, a long
 * success flag and the same four fields nested in data.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_setGradeInfoModel {
    public static class Param implements Serializable {
        public String schoolId;
        public String schoolName;
        public String gradeId;
        public String gradeName;
    }

    public static class Result implements Serializable {
        public String msg;
        public long success;
        public HYwakeup_setGradeInfoResult__data data;
    }

    /**
     * Mirrors the four Param fields so the caller receives the stored values back.
     */
    public static class HYwakeup_setGradeInfoResult__data implements Serializable {
        public String schoolId;
        public String schoolName;
        public String gradeId;
        public String gradeName;
    }
}
