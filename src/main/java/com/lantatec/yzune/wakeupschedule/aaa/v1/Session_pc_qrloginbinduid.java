/*
 * Builds a request to /session/submit/qrloginbinduidv3 with an appId, a uuid and an int pvc, keyed
 * to the host for __pid "saas-passport". Callers can read the same three values two ways: as a map
 * from getParams and as a query string from toString.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import util.StringUtils;

public class Session_pc_qrloginbinduid implements Serializable {

    public static class QrLoginBindUidRequest extends InputBase {
        public String appId;
        public String uuid;
        public int pvc;

        public QrLoginBindUidRequest(String appId, String uuid, int pvc) {
            this.__aClass = Session_pc_qrloginbinduid.class;
            this.__url = "/session/submit/qrloginbinduidv3";
            this.__pid = "saas-passport";
            this.__method = 1;
            this.appId = appId;
            this.uuid = uuid;
            this.pvc = pvc;
        }

        public static QrLoginBindUidRequest create(String appId, String uuid, int pvc) {
            return new QrLoginBindUidRequest(appId, uuid, pvc);
        }

        /**
         * pvc is autoboxed when stored, so the map holds an Integer, not a String; the two strings
         * go in unencoded.
         */
        @Override
        public Map getParams() {
            HashMap hashMap = new HashMap();
            hashMap.put("appId", this.appId);
            hashMap.put("uuid", this.uuid);
            hashMap.put("pvc", this.pvc);
            return hashMap;
        }

        /**
         * Only the two strings pass through StringUtils.encode; the int pvc is appended as its
         * decimal text, so pvc 3 gives "&pvc=3".
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(this.__pid));
            sb.append("/session/submit/qrloginbinduidv3?");
            sb.append("appId=");
            sb.append(StringUtils.encode(this.appId));
            sb.append("&uuid=");
            sb.append(StringUtils.encode(this.uuid));
            sb.append("&pvc=");
            sb.append(this.pvc);
            return sb.toString();
        }
    }
}
