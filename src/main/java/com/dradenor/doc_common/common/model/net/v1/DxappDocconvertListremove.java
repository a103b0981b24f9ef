/*
 * Request input for removing conversion tasks from the list; the reply class declares no fields.
 * The caller passes the ids as one string, which getParams sends under "ids" and toString encodes
 * into the address after the provider or HostConfig host.
 */
package com.dradenor.doc_common.common.model.net.v1;

import config.HostConfig;

import util.StringUtils;

import com.baidu.homework.common.net.model.v1.common.InputBase;
import com.dradenor.doc_common.export.ZybDocCommon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DxappDocconvertListremove implements Serializable {

    public static class Input extends InputBase {

        public static final String URL = "/dxapp/docconvert/listremove";

        /**
         * 任务id
         */
        public String ids;

        private Input(String ids) {
            __aClass = DxappDocconvertListremove.class;
            __url = URL;
            __pid = "dxst";
            __method = 1;
            this.ids = ids;
        }

        /**
         * Takes a single string, so joining several ids into it is left to the caller.
         */
        public static Input buildInput(String ids) {
            return new Input(ids);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("ids", ids);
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
            // The whole ids string is url-encoded as one value, so any separator characters inside
            // it are encoded as well.
            sb.append("&ids=").append(StringUtils.urlEncode(ids));
            return sb.toString();
        }

    }
}
