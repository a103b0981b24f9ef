package com.dradenor.doc_common.common.model.net.v1;

import api.ApiProvider;

import util.StringUtils;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Response model for the image tags request; tag defaults to an empty string.
 */
public class ImageTags  implements Serializable {
    public String tag = "";

    public static class Input  extends InputBase {
        public static final String URL = "/dxapp/image/tags";
        public String tags;
        public String cosKey;

        /**
         * Private so callers go through buildInput; an empty __pid selects the default API host.
         */
        private Input(String tags, String cosKey) {
            this.__aClass = ImageTags.class;
            this.__url = URL;
            this.__pid = "";
            this.__method = 1;
            this.tags = tags;
            this.cosKey = cosKey;
        }

        public static Input buildInput(String tags, String cosKey) {
            return new Input(tags, cosKey);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> __params = new HashMap<String, Object>();
            __params.put("tags", tags);
            __params.put("cosKey", cosKey);
            return __params;
        }

        /**
         * Unlike ImageCombine, this always uses ApiProvider and never asks ZybDocCommon for a
         * host.
         */
        @Override
        public String toString() {
            return ApiProvider.getApiUrl(__pid) +
                    URL +
                    "?" +
                    "&tags=" + StringUtils.encode(tags) +
                    "&cosKey=" + StringUtils.encode(cosKey);
        }
    }
}
