/*
 * Builds the network request that carries one Adx hit log string. The constructor fixes the owner
 * class, the service id, the method code and the URL path. getParams gives the request body as the
 * content plus the shared common params. toString renders the same data as a full query URL, with
 * the host looked up by service id. Common params are read from Settings on each call, so both
 * views reflect the settings current at that moment.
 */
package com.homework.fastad.model;

import com.baidu.homework.common.utils.INoProguard;
import com.homework.fastad.util.AdTrackLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import util.StringUtils;

import params.Settings;

/**
 * Adx数据
 **/
public class ReportAdxLogModel implements Serializable, INoProguard {

    /**
     * Request that posts one encoded Adx hit log string to the alrato service, with the endpoint
     * picked at construction.
     */
    public static class AdxHitLogRequest extends InputBase {

        public String content;

        public AdxHitLogRequest(String content, int v2DdAssign) {
            __aClass = ReportAdxLogModel.class;
            __pid = "alrato";
            __method = 1;
            this.content = content;
            // 1 reports to the monitor endpoint, anything else to the log endpoint
            if (v2DdAssign == 1) {
                __url = "/adxmonitor/log/hit";
            } else {
                __url = "/adxlog/log/hit";
            }
        }

        /**
         * Factory with the same arguments and endpoint choice as the constructor.
         */
        public static AdxHitLogRequest of(String content, int v2DdAssign) {
            return new AdxHitLogRequest(content, v2DdAssign);
        }

        @Override
        public Map<String, Object> getParams() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("content", content);
            Map<String, Object> commonParams = Settings.INSTANCE.getCommonParams();
            // Common params are merged after content, so a common key named content would replace
            // the log text.
            params.putAll(commonParams);
            return params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // The host is resolved from the service id, which the constructor sets to alrato.
            sb.append(HostConfig.getHost(this.__pid));
            sb.append(__url);
            sb.append("?");
            // The result has the form host + path + ?&content=<encoded>, and the common params
            // follow it.
            sb.append("&content=");
            sb.append(StringUtils.encode(content));

            Map<String, Object> commonParams = Settings.INSTANCE.getCommonParams();
            // The same builder is passed on, so the common params land in this query string.
            AdTrackLog.appendQuery(sb, commonParams);
            return sb.toString();
        }
    }
}
