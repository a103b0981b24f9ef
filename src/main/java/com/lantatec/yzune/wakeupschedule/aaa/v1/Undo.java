package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import network.RequestBase;

import util.StringUtils;

public class Undo implements Serializable {

    /**
     * ok stays false unless the response sets it.
     */
    public static class Data implements Serializable {
        public boolean ok = false;
    }

    // AI 接口相关
    public static class UndoRequest extends RequestBase {
        public String questionData;
        public String questionType;
        public String scene;
        public String scheduleId;
        public String sessionId;

        /**
         * Argument order is questionData, questionType, scene, scheduleId, sessionId, so swapping
         * two strings still compiles but sends the wrong values.
         */
        public UndoRequest(String str, String str2, String str3, String str4, String str5) {
            this.__aClass = Undo.class;
            this.__url = "/wakeup/schedule/ai/undo";
            this.__pid = "";
            this.__method = 1;
            this.questionData = str;
            this.questionType = str2;
            this.scene = str3;
            this.scheduleId = str4;
            this.sessionId = str5;
        }

        public static UndoRequest create(String str, String str2, String str3, String str4, String str5) {
            return new UndoRequest(str, str2, str3, str4, str5);
        }

        @Override
        public Map getParams() {
            HashMap hashMap = new HashMap();
            hashMap.put("questionData", this.questionData);
            hashMap.put("questionType", this.questionType);
            hashMap.put("scene", this.scene);
            hashMap.put("scheduleId", this.scheduleId);
            hashMap.put("sessionId", this.sessionId);
            return hashMap;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getBaseUrl(this.__pid));
            sb.append("/wakeup/schedule/ai/undo?");
            // Every value is encoded on its own; with scene "x" and the others empty the query
            // reads "?&questionData=&questionType=&scene=x&scheduleId=&sessionId=".
            sb.append("&questionData=");
            sb.append(StringUtils.encode(this.questionData));
            sb.append("&questionType=");
            sb.append(StringUtils.encode(this.questionType));
            sb.append("&scene=");
            sb.append(StringUtils.encode(this.scene));
            sb.append("&scheduleId=");
            sb.append(StringUtils.encode(this.scheduleId));
            sb.append("&sessionId=");
            sb.append(StringUtils.encode(this.sessionId));
            return sb.toString();
        }
    }

    public Data data = new Data();
    public String errMsg = "";

}
