/*
 * Reply model and request input for the download endpoint of a conversion task. Input is made only
 * through buildInput with a task id, and getParams supplies that id as the one parameter. toString
 * builds the full address, preferring the base url from the common provider and falling back to
 * HostConfig when that is empty. The reply fields start as empty strings, zeros or empty lists
 * rather than null.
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

public class DxappDocconvertDownload implements Serializable {

    public String downloadLink = "";
    public int expireAt = 0;
    public int downloadCount = 0;
    public int downloadLimit = 0;
    public String pcDownloadUrl = "";
    public List<String> previewImgList = new ArrayList<>();
    public String fileSize = "";
    public String fileName = "";
    public String fileType = "";
    public int totalPageNum = 0;
    public long fileSizeBytes = 0L;
    public List<String> previewDocs = new ArrayList<>();

    public static class Input extends InputBase {

        public static final String URL = "/dxapp/docconvert/download";

        /**
         * 任务id
         */
        public String id;

        private Input(String id) {
            // Fills the base class fields from fixed values, so only the id differs between
            // instances.
            __aClass = DxappDocconvertDownload.class;
            __url = URL;
            __pid = "dxst";
            __method = 1;
            this.id = id;
        }

        /**
         * The constructor is private, so this factory is the only way to create an Input.
         */
        public static Input buildInput(String id) {
            return new Input(id);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("id", id);
            return params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // The provider host wins; if it returns an empty result, the host configured for the
            // same pid is used instead.
            String host = ZybDocCommon.getProvider().resolveBaseUrl(__pid);
            if (StringUtils.isEmpty(host)) {
                host = HostConfig.getHost(__pid);
            }
            sb.append(host);
            sb.append(URL);
            // The query starts with "?" and every pair is prefixed with "&", so the tail reads
            // "?&id=" followed by the url-encoded id.
            sb.append("?");
            sb.append("&id=").append(StringUtils.urlEncode(id));
            return sb.toString();
        }

    }
}
