package com.lantatec.yzune.wakeupschedule.aaa.v1;

import com.lantatec.yzune.wakeupschedule.net.stream.StreamInput;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import hosts.HostConfig;

import util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AIStreamRequest implements Serializable {
    /**
     * Streaming request for the askstream path; the body is sent as query parameters and any extra
     * headers are copied from a JSON object.
     */
    public static class AskStream extends StreamInput {
        public String hostUrl;
        public JSONObject body;

        public static AskStream create(JSONObject body) {
            return new AskStream(body);
        }

        public AskStream(JSONObject body) {
            super();
            __method = 1;
            __aClass = String.class;
            __url = "/dxkits/aisearch/askstream";
            __pid = "";
            __streamClass = String.class;
            clientClose = true;
            this.body = body;
        }

        public void addHeaders(JSONObject body) {
            if (body == null) {
                return;
            }

            // Every value is turned into a string, so nested objects become their JSON text. A key
            // that fails to read is silently skipped.
            for (Iterator<String> iter = body.keys(); iter.hasNext(); ) {
                String key = iter.next();
                try {
                    addHeader(key, body.get(key).toString());
                } catch (JSONException e) {
                }
            }
        }

        /**
         * Copies the top-level keys of body unchanged. This throws if body is null, and the create
         * method does not guard against that.
         */
        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            for (Iterator<String> iter = this.body.keys(); iter.hasNext(); ) {
                String key = iter.next();
                try {
                    params.put(key, this.body.get(key));
                } catch (JSONException e) {
                }
            }
            return params;
        }

        public void setHostUrl(String url) {
            this.hostUrl = url;
        }

        /**
         * Builds the full request URL. hostUrl, when set, replaces both the host and the path, and
         * every pair ends with '&', so the text ends in "?" or "&".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            if (StringUtils.isEmpty(hostUrl)) {
                sb.append(HostConfig.getHost(__pid));
                sb.append("/dxkits/aisearch/askstream");
                sb.append("?");
            } else {
                sb.append(hostUrl);
                sb.append("?");
            }
            for (Map.Entry<String, Object> kv : getParams().entrySet()) {
                sb.append(kv.getKey());
                sb.append("=");
                // Only the values are URL-encoded; the keys are appended as they are.
                sb.append(StringUtils.urlEncode(kv.getValue().toString()));
                sb.append("&");
            }
            return sb.toString();
        }
    }
}
