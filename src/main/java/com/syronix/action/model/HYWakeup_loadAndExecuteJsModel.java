/*
 * Parameter and result types for the load-and-execute-js call, each with a single field.
 */
package com.syronix.action.model;

import java.io.Serializable;

public class HYWakeup_loadAndExecuteJsModel {
    public static class Param implements Serializable {
        // js url
        public String url;
    }

    public static class Result implements Serializable {
        // 错误码
        public long errCode;
    }
}
