/*
 * Reply model and request input for asking whether a task of a given target type may be submitted.
 * The reply is a single boolean that starts false. The request sends only targetType, as a number
 * both in the params and in the address.
 */
package com.dradenor.doc_common.common.model.net.v1;

import config.HostConfig;

import util.StringUtils;

import com.baidu.homework.common.net.model.v1.common.InputBase;
import com.dradenor.doc_common.export.ZybDocCommon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DxappDocconvertSubmitCheck implements Serializable {

    /**
     * Starts false and stays false unless a reply sets it.
     */
    public boolean isAllow = false;

    public static class Input extends InputBase {

        public static final String URL = "/dxapp/docconvert/submitcheck";

        /**
         * 目标类型
         */
        public int targetType;

        private Input(int targetType) {
            __aClass = DxappDocconvertSubmitCheck.class;
            __url = URL;
            __pid = "dxst";
            __method = 1;
            this.targetType = targetType;
        }

        public static Input buildInput(int targetType) {
            return new Input(targetType);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("targetType", targetType);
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
            // Numbers need no encoding, so targetType 2 gives a tail of "?&targetType=2".
            sb.append("&targetType=").append(targetType);
            return sb.toString();
        }

    }
}
