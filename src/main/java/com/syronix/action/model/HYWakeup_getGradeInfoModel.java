/*
 * Types for a grade-info query that takes no parameters and returns school and grade ids and
 * names, all as strings.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_getGradeInfoModel {
    public static class Param implements Serializable {

    }

    public static class Result implements Serializable {
        public String schoolId;
        public String schoolName;
        public String gradeId;
        public String gradeName;
    }
}
