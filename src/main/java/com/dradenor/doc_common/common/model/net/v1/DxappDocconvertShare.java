/*
 * Reply model and request input for creating a share of a conversion task. The request sends the
 * task id and a lifetime in seconds. The reply brings back a shareId string along with an expiry
 * time, a share count and a share limit. The share download and share preview inputs in this
 * package each take a shareId.
 */
package com.dradenor.doc_common.common.model.net.v1;

import config.HostConfig;

import util.StringUtils;

import com.baidu.homework.common.net.model.v1.common.InputBase;
import com.dradenor.doc_common.export.ZybDocCommon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DxappDocconvertShare implements Serializable {

    public String shareId = "";
    /**
     * Expiry, count and limit arrive as ints; they start at zero until filled from a reply.
     */
    public int expireAt = 0;
    public int shareCount = 0;
    public int shareLimit = 0;

    public static class Input extends InputBase {

        public static final String URL = "/dxapp/docconvert/share";

        /**
         * 任务id
         */
        public String id;
        /**
         * 存活时间 单位秒
         */
        public int expireSecs;

        private Input(String id, int expireSecs) {
            __aClass = DxappDocconvertShare.class;
            __url = URL;
            __pid = "dxst";
            __method = 1;
            this.id = id;
            this.expireSecs = expireSecs;
        }

        public static Input buildInput(String id, int expireSecs) {
            return new Input(id, expireSecs);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("id", id);
            params.put("expireSecs", expireSecs);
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
            sb.append("&id=").append(StringUtils.urlEncode(id));
            // expireSecs is a plain int appended without encoding; a one-day share would send
            // "&expireSecs=86400".
            sb.append("&expireSecs=").append(expireSecs);
            return sb.toString();
        }

    }
}
