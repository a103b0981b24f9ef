/*
 * Reply model and request input for previewing shared content by share id. Like the task preview
 * reply, it has preview images, file details and a page count, plus an appId. It has no preview
 * text, document list, target type or tag. The request has the same shape as the share download
 * input: one shareId parameter and an address from the provider host or the HostConfig fallback.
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

public class DxappDocconvertSharePreviewClient implements Serializable {

    public List<String> previewImgList = new ArrayList<>();
    public String fileSize = "";
    public String fileName = "";
    public String fileType = "";
    public int totalPageNum = 0;
    /**
     * appId appears only in this reply among the models in this package.
     */
    public String appId = "";
    public long fileSizeBytes = 0L;

    public static class Input extends InputBase {

        public static final String URL = "/dxapp/docconvert/sharepreviewclient";

        /**
         * 分享id
         */
        public String shareId;

        private Input(String shareId) {
            __aClass = DxappDocconvertSharePreviewClient.class;
            __url = URL;
            __pid = "dxst";
            __method = 1;
            this.shareId = shareId;
        }

        public static Input buildInput(String shareId) {
            return new Input(shareId);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("shareId", shareId);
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
            // The share id is url-encoded, so the tail is "?&shareId=" followed by the encoded
            // value.
            sb.append("&shareId=").append(StringUtils.urlEncode(shareId));
            return sb.toString();
        }

    }
}
