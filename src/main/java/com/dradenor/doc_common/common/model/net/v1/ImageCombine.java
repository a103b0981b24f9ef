/*
 * Models one image-combine call: the outer class is the reply, whose four string fields start
 * empty, and the nested Input is the request. Callers obtain an Input only through buildInput,
 * which fills the InputBase fields for this endpoint; getParams then yields the five request
 * values as a map, and toString writes the same values into a query URL.
 */
package com.dradenor.doc_common.common.model.net.v1;

import config.HostConfig;

import util.StringUtils;

import com.baidu.homework.common.net.model.v1.common.InputBase;
import com.dradenor.doc_common.export.ZybDocCommon;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ImageCombine  implements Serializable {
    public String img = "";
    public String originPid = "";
    public String resultPid = "";
    public String tags = "";


    public static class Input  extends InputBase {
        public File file;
        public String location;
        public String ext;
        public String scene;
        public int type;
        public String sceneList;

        public static final String URL = "/dxapp/image/combine";

        private Input(String location, String ext, String scene, int type, String sceneList) {
            // Result class ImageCombine, this endpoint's path, an empty pid and method code 1 go
            // into the InputBase fields; the empty __pid is what toString passes to both host
            // lookups.
            this.__aClass = ImageCombine.class;
            this.__url = URL;
            this.__pid = "";
            this.__method = 1;
            this.location = location;
            this.ext = ext;
            this.scene = scene;
            this.type = type;
            this.sceneList = sceneList;
        }

        public static Input buildInput(String location, String ext, String scene, int type, String sceneList) {
            return new Input(location, ext, scene, type, sceneList);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> __params = new HashMap<String, Object>();
            __params.put("location", location);
            __params.put("ext", ext);
            __params.put("scene", scene);
            __params.put("type", type);
            __params.put("sceneList", sceneList);
            return __params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // The provider's base URL takes precedence; HostConfig supplies the host only when
            // that URL is empty.
            String apiPrefix = ZybDocCommon.getProvider().resolveBaseUrl(__pid);
            sb.append(StringUtils.isEmpty(apiPrefix)?
                            HostConfig.getHost(__pid):apiPrefix)
                    .append(URL).append("?");
            // Every pair starts with '&', so the query reads '?&location=...'; type is an int and
            // goes in unencoded, while the strings pass through StringUtils.encode.
            sb.append("&location=").append(StringUtils.encode(location));
            sb.append("&ext=").append(StringUtils.encode(ext));
            sb.append("&scene=").append(StringUtils.encode(scene));
            sb.append("&type=").append(type);
            sb.append("&sceneList=").append(StringUtils.encode(sceneList));
            return sb.toString();
        }
    }

}
