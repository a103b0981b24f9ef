package com.homework.alrato.model;

import com.baidu.homework.common.utils.INoProguard;
import com.homework.alrato.util.AdTrackLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import urlconfig.UrlHelper;

import netrequest.BaseRequest;

import util.StringUtils;

import appconfig.Settings;

/**
 * Adx数据
 **/
public class ReportAdxLogModel implements Serializable, INoProguard {

    /**
     * Request that posts one encoded Adx hit log string to the alrato service, with the endpoint
     * picked at construction.
     */
    public static class AdxHitLogRequest extends BaseRequest {

        public String content;

        public AdxHitLogRequest(String content, int v2DdAssign) {
            // Fields prefixed with double underscores are set on the base request; __pid also
            // selects the base URL used in toString.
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

        public static AdxHitLogRequest of(String content, int v2DdAssign) {
            return new AdxHitLogRequest(content, v2DdAssign);
        }

        @Override
        public Map getParams() {
            // Common params are added after content, so a common key named "content" would
            // overwrite the log content.
            HashMap<String, String> params = new HashMap<>();
            params.put("content", content);
            Map<String, String> commonParams = Settings.INSTANCE.getCommonParams();
            params.putAll(commonParams);
            return params;
        }

        @Override
        public String toString() {
            // Builds a GET-style URL for logging only; the query starts with "?&", so it carries
            // an empty leading pair.
            StringBuilder sb = new StringBuilder();
            sb.append(UrlHelper.getBaseUrl(this.__pid));
            sb.append(__url);
            sb.append("?");
            sb.append("&content=");
            // Content is URL-encoded here but put raw into getParams.
            sb.append(StringUtils.encode(content));

            Map<String, String> commonParams = Settings.INSTANCE.getCommonParams();
            AdTrackLog.appendParams(sb, commonParams);
            return sb.toString();
        }
    }
}
