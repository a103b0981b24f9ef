/*
 * Describes one request to /session/submit/logout that carries a single zybuss value. The
 * constructor fills the InputBase fields, getParams exposes the value as a map, and toString
 * renders the same request as a URL on the host HostConfig gives for __pid.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import util.StringUtils;

public class Saas_submit_logout implements Serializable {

    public static class LogoutRequest extends InputBase {
        public String zybuss;

        public LogoutRequest(String zybuss) {
            this.__aClass = Saas_submit_logout.class;
            this.__url = "/session/submit/logout";
            this.__pid = "saas-passport";
            this.__method = 1;
            this.zybuss = zybuss;
        }

        public static LogoutRequest create(String zybuss) {
            return new LogoutRequest(zybuss);
        }

        @Override
        public Map getParams() {
            HashMap hashMap = new HashMap();
            hashMap.put("zybuss", this.zybuss);
            return hashMap;
        }

        /**
         * Unlike getParams, this passes zybuss through StringUtils.encode before appending it; the
         * host comes from HostConfig.getHost with the same __pid the constructor set.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(this.__pid));
            sb.append("/session/submit/logout?");
            sb.append("&zybuss=");
            sb.append(StringUtils.encode(this.zybuss));
            return sb.toString();
        }
    }
}
