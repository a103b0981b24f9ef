/*
 * Types for updating a schedule. A long type, a sessionId, a target id and a list of name and args
 * string pairs go in, and long success and code come out.
 */
package com.syronix.action.model;

import java.io.Serializable;
import java.util.List;

public class HYWakeup_updateScheduleModel {
    public static class Param implements Serializable {
        public long type;
        public List<UpdateScheduleContent> content;  //待更新的列表
        public String sessionId;
        public String id;  // 待更新的课表ID
    }

    /**
     * A single update entry, with name and args both kept as plain strings.
     */
    public static class UpdateScheduleContent implements Serializable {
        public String name;
        public String args;
    }

    public static class Result implements Serializable {
        public long success;
        public long code;
    }
}
