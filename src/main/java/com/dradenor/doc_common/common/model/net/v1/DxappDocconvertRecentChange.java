/*
 * Reply model and request input for fetching the tasks that changed after a given time. The reply
 * holds a list of task items plus a long sleepTime, and the request sends changeAfterTime,
 * enableLongPolling and id. Unlike the other task inputs here, the pid is set to an empty string.
 * That empty pid is what toString passes to the provider and, as fallback, to HostConfig when
 * resolving the host.
 */
package com.dradenor.doc_common.common.model.net.v1;

import config.HostConfig;

import util.StringUtils;

import com.baidu.homework.common.net.model.v1.common.InputBase;
import com.dradenor.doc_common.export.ZybDocCommon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DxappDocconvertRecentChange implements Serializable {

    public List<ListItem> list = new ArrayList<>();
    public long sleepTime = 0L;

    public static class ListItem implements Serializable {

        public String name = "";
        public String uploadDocType = "";
        public String createTime = "";
        /**
         * state is a bare int; this class gives no names to its values.
         */
        public int state = 0;
        public String uploadSize = "";
        public String downloadSize = "";
        public String id = "";
        public boolean isDownloadable = false;
        public boolean canDelete = false;
        public String thumbnail = "";
        public String downloadDocType = "";
        public boolean isExpired = false;
        public String warning = "";
        public List<String> previewDocs = new ArrayList<>();
        public String tag = "";
    }

    public static class Input extends InputBase {

        public static final String URL = "/dxapp/docconvert/recentchange";

        /**
         * 自该时间之后变更的任务列表
         */
        public long changeAfterTime;
        /**
         * Sent as an int both in the params and in the address, so callers pass a number rather
         * than a boolean.
         */
        public int enableLongPolling;
        public String id;

        private Input(long changeAfterTime, int enableLongPolling, String id) {
            __aClass = DxappDocconvertRecentChange.class;
            __url = URL;
            __pid = "";
            __method = 1;
            this.changeAfterTime = changeAfterTime;
            this.enableLongPolling = enableLongPolling;
            this.id = id;
        }

        public static Input buildInput(long changeAfterTime, int enableLongPolling, String id) {
            return new Input(changeAfterTime, enableLongPolling, id);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            // changeAfterTime is boxed to a Long and enableLongPolling to an Integer; the map
            // holds Objects, so no string conversion happens here.
            params.put("changeAfterTime", changeAfterTime);
            params.put("enableLongPolling", enableLongPolling);
            params.put("id", id);
            return params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            String host = ZybDocCommon.getProvider().resolveBaseUrl(__pid);
            if (StringUtils.isEmpty(host)) {
                host = HostConfig.getHost(__pid);
            }
            sb.append(host);
            sb.append(URL);
            sb.append("?");
            // Numbers are appended without encoding and only id is url-encoded. For
            // changeAfterTime 100, flag 1 and id "x", the tail reads
            // "?&changeAfterTime=100&enableLongPolling=1&id=" followed by the encoded "x".
            sb.append("&changeAfterTime=").append(changeAfterTime);
            sb.append("&enableLongPolling=").append(enableLongPolling);
            sb.append("&id=").append(StringUtils.urlEncode(id));
            return sb.toString();
        }

    }
}
