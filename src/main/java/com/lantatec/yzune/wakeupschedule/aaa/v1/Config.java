/*
 * Models the AI toolbar configuration response and the request that fetches it. ConfigRequest
 * sends no parameters, so its map is empty and its URL ends at the "?" after the path.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

public class Config implements Serializable {

    /**
     * Starts as an empty list rather than null, so callers can iterate it even when nothing fills
     * it.
     */
    public List<ToolbarItem> toolbar = new ArrayList<>();

    public static class ToolbarItem implements Serializable {

        /**
         * Empty-string and zero defaults stay in place for any field that is never set.
         */
        public String icon = "";
        public int id = 0;
        public String title = "";

    }

    public static class ConfigRequest extends InputBase {

        public static ConfigRequest create() {
            return new ConfigRequest();
        }

        public ConfigRequest() {
            super();
            __aClass = Config.class;
            // This path has to stay identical to the one toString appends.
            __url = "/wakeup/schedule/ai/config";
            __pid = "";
            __method = 1;
        }

        @Override
        public Map<String, Object> getParams() {
            // A fresh empty map on each call, since this request carries no parameters.
            Map<String, Object> params = new HashMap<>();
            return params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(__pid)).append("/wakeup/schedule/ai/config").append("?");
            return sb.toString();
        }
    }
}
