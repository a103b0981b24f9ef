/*
 * Types for an A/B test lookup: a string key goes in, and the result holds a list of entries that
 * each carry a string value.
 */
package com.syronix.action.model;

import java.io.Serializable;
import java.util.List;

public class HYWakeup_getAbTestModel {
    public static class Param implements Serializable {
        public String key;
    }

    public static class Result implements Serializable {
        public List<HYwakeup_getAbTestResult__result> result;
    }

    public static class HYwakeup_getAbTestResult__result implements Serializable {
        public String value;
    }
}
