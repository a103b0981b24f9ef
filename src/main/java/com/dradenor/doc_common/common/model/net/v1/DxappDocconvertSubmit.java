/*
 * Reply model and request input for submitting a file for conversion. The request carries eight
 * values describing the file and the task, and both getParams and toString send all eight. The
 * reply returns an id, a state, a name and an excel flag. Like the rename input, this toString
 * takes the host only from HostConfig.
 */
package com.dradenor.doc_common.common.model.net.v1;

import config.HostConfig;

import util.StringUtils;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DxappDocconvertSubmit implements Serializable {

    public String id = "";
    public int state = 0;
    public String name = "";
    public boolean excelFlag = false;

    public static class Input extends InputBase {

        public static final String URL = "/dxapp/docconvert/submit";

        /**
         * 文件类型
         */
        public String fileType;
        /**
         * 文件key
         */
        public String fileKey;
        /**
         * 文件名
         */
        public String fileName;
        /**
         * 文件大小
         */
        public long fileSize;
        /**
         * 方案版本
         */
        public int pver;
        /**
         * 任务目标类型
         */
        public int targetType;
        /**
         * 标签信息
         */
        public String tags;
        /**
         * 文件key类型
         */
        public String fileKeyType;

        /**
         * All eight arguments are stored as given, with no checks on any of them.
         */
        private Input(String fileType, String fileKey, String fileName, long fileSize, int pver, int targetType, String tags, String fileKeyType) {
            __aClass = DxappDocconvertSubmit.class;
            __url = URL;
            __pid = "dxst";
            __method = 1;
            this.fileType = fileType;
            this.fileKey = fileKey;
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.pver = pver;
            this.targetType = targetType;
            this.tags = tags;
            this.fileKeyType = fileKeyType;
        }

        /**
         * The factory takes eight positional arguments, five of them Strings, so swapping two
         * String arguments still compiles and silently sends the wrong values.
         */
        public static Input buildInput(String fileType, String fileKey, String fileName, long fileSize, int pver, int targetType, String tags, String fileKeyType) {
            return new Input(fileType, fileKey, fileName, fileSize, pver, targetType, tags, fileKeyType);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("fileType", fileType);
            params.put("fileKey", fileKey);
            params.put("fileName", fileName);
            // fileSize is boxed to a Long and pver and targetType to Integers before going into
            // the map.
            params.put("fileSize", fileSize);
            params.put("pver", pver);
            params.put("targetType", targetType);
            params.put("tags", tags);
            params.put("fileKeyType", fileKeyType);
            return params;
        }

        @Override
        public String toString() {
            // Strings are url-encoded while fileSize, pver and targetType are appended as plain
            // numbers. For a 2048-byte file with pver 1 and targetType 3, the address contains
            // "&fileSize=2048&pver=1&targetType=3".
            return HostConfig.getHost(__pid) + URL + "?"
                    + "&fileType=" + StringUtils.urlEncode(fileType)
                    + "&fileKey=" + StringUtils.urlEncode(fileKey)
                    + "&fileName=" + StringUtils.urlEncode(fileName)
                    + "&fileSize=" + fileSize
                    + "&pver=" + pver
                    + "&targetType=" + targetType
                    + "&tags=" + StringUtils.urlEncode(tags)
                    + "&fileKeyType=" + StringUtils.urlEncode(fileKeyType)
                    ;
        }

    }
}
