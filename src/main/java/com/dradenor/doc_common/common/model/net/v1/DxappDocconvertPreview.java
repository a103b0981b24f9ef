/*
 * Reply model and request input for previewing a conversion task by id. The reply can carry
 * preview images, document links and text. The text is nested two levels deep: items, then
 * paragraph lists, then content strings. Input follows the same pattern as the task download
 * input: a private constructor behind buildInput, one "id" parameter, and an address built from
 * the provider host with a HostConfig fallback.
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

public class DxappDocconvertPreview implements Serializable {

    public List<String> previewImgList = new ArrayList<>();
    public String fileSize = "";
    public String fileName = "";
    public String fileType = "";
    public int totalPageNum = 0;
    public long fileSizeBytes = 0L;
    /**
     * Each item holds its own paragraph list, so reading all the text means walking both list
     * levels and joining the content strings.
     */
    public List<PreviewTextItem> previewText = new ArrayList<>();
    public List<String> previewDocs = new ArrayList<>();
    public String targetType = "";
    public String tag = "";

    public static class PreviewTextItem implements Serializable {

        public List<ParagraphListItem> paragraphList = new ArrayList<>();

        public static class ParagraphListItem implements Serializable {

            public String content = "";
        }
    }

    public static class Input extends InputBase {

        public static final String URL = "/dxapp/docconvert/preview";

        /**
         * 任务id
         */
        public String id;

        /**
         * Only the id comes from the caller; the path, pid and method are fixed for every preview
         * request.
         */
        private Input(String id) {
            __aClass = DxappDocconvertPreview.class;
            __url = URL;
            __pid = "dxst";
            __method = 1;
            this.id = id;
        }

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
            String host = ZybDocCommon.getProvider().resolveBaseUrl(__pid);
            if (StringUtils.isEmpty(host)) {
                host = HostConfig.getHost(__pid);
            }
            sb.append(host);
            sb.append(URL);
            sb.append("?");
            // Only the id goes into the address; with id "t1" the tail is "?&id=" followed by the
            // encoded "t1".
            sb.append("&id=").append(StringUtils.urlEncode(id));
            return sb.toString();
        }

    }
}
