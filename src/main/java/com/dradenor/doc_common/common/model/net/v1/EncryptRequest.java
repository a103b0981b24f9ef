/*
 * Request input that sends a text value to an address chosen by the caller, with a reply holding a
 * data string. An address starting with "http" is used as given; any other is treated as a path
 * and prefixed with the provider host or, when that is empty, the HostConfig host. Each
 * constructor call also writes its address into the static URL field, which all instances share.
 */
package com.dradenor.doc_common.common.model.net.v1;

import config.HostConfig;

import util.StringUtils;

import com.baidu.homework.common.net.model.v1.common.InputBase;
import com.dradenor.doc_common.export.ZybDocCommon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EncryptRequest implements Serializable {

    public String data;

    public static class Input extends InputBase {

        /**
         * Static and overwritten by each new Input, so it holds the address of the most recently
         * built instance rather than of any particular one.
         */
        public static String URL = "";

        /**
         * 文本
         */
        public String data;

        private Input(String url, String data) {
            __aClass = EncryptRequest.class;
            // __url holds this instance's url.
            __url = url;
            __method = 1;
            this.data = data;
            URL = url;
        }

        public static Input buildInput(String url, String data) {
            return new Input(url, data);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            // When StringUtils.isEmpty reports data as empty, no "data" key is added and the
            // returned map is empty.
            if (!StringUtils.isEmpty(data)) {
                params.put("data", data);
            }
            return params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // An address beginning with "https" skips the host lookup, while a path such as "/p"
            // gets the resolved host put in front.
            if (!__url.startsWith("http")) {
                String host = ZybDocCommon.getProvider().resolveBaseUrl(__pid);
                if (StringUtils.isEmpty(host)) {
                    host = HostConfig.getHost(__pid);
                }
                sb.append(host);
            }
            // Without data the address has no query part at all; with data the tail is "?&data="
            // followed by the encoded text.
            if (StringUtils.isEmpty(data)) {
                sb.append(__url);
            } else {
                sb.append(__url);
                sb.append("?");
                sb.append("&data=" + StringUtils.urlEncode(data));
            }
            return sb.toString();
        }

    }
}
