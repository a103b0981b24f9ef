/*
 * Request input for renaming a conversion task; the reply class declares no fields. getParams
 * sends the id and the new name, and toString joins the HostConfig host, the path and both
 * url-encoded values into one string.
 */
package com.dradenor.doc_common.common.model.net.v1;

import config.HostConfig;

import util.StringUtils;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DxappDocconvertRename implements Serializable {

    public static class Input extends InputBase {

        public static final String URL = "/dxapp/docconvert/rename";

        /**
         * 任务id
         */
        public String id;
        /**
         * 新文件名
         */
        public String newName;

        private Input(String id, String newName) {
            __aClass = DxappDocconvertRename.class;
            __url = URL;
            __pid = "dxst";
            __method = 1;
            this.id = id;
            this.newName = newName;
        }

        /**
         * Both values are stored as given; the new name is encoded only when toString builds the
         * address.
         */
        public static Input buildInput(String id, String newName) {
            return new Input(id, newName);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("id", id);
            params.put("newName", newName);
            return params;
        }

        @Override
        public String toString() {
            // Unlike most sibling inputs, this takes the host only from HostConfig for the pid and
            // does not ask the common provider first.
            return HostConfig.getHost(__pid) + URL + "?"
                    + "&id=" + StringUtils.urlEncode(id)
                    + "&newName=" + StringUtils.urlEncode(newName)
                    ;
        }

    }
}
