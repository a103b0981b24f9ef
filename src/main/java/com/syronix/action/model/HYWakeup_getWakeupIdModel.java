/*
 * Types for an id lookup that accepts a string key, a list of long keys or a nested key map, and
 * returns an id with an int currentWeek.
 */
package com.syronix.action.model;

import java.io.Serializable;
import java.util.List;

public class HYWakeup_getWakeupIdModel {
    public static class Param implements Serializable {
        public String strKey;
        public List<Long> keyList;
        public HYwakeup_getWakeupIdParam__keyMap keyMap;
    }

    public static class Result implements Serializable {
        public String id;
        public int currentWeek;
    }

    /**
     * Nested map type holding a single long key.
     */
    public static class HYwakeup_getWakeupIdParam__keyMap implements Serializable {
        public long key;
    }
}
