/*
 * Builds a request to /wakeup/schedule/ai/undo from five strings. Undo keeps an errMsg and a Data
 * whose single boolean ok starts false. The constructor stores all five arguments in fields.
 * getParams and toString both read those fields, one as a raw map and the other as an encoded
 * query string, so a field changed after construction shows up in both.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import util.StringUtils;

public class Undo implements Serializable {

    public static class Data implements Serializable {
        /**
         * Starts false, so a Data that is never filled reads as not ok.
         */
        public boolean ok = false;
    }

    // AI 接口相关
    public static class UndoRequest extends InputBase {
        public String questionData;
        public String questionType;
        public String scene;
        public String scheduleId;
        public String sessionId;

        /**
         * The five strings must be passed in the order questionData, questionType, scene,
         * scheduleId, sessionId; they all share the type String, so a swapped pair still compiles.
         */
        public UndoRequest(String questionData, String questionType, String scene, String scheduleId, String sessionId) {
            this.__aClass = Undo.class;
            this.__url = "/wakeup/schedule/ai/undo";
            this.__pid = "";
            this.__method = 1;
            this.questionData = questionData;
            this.questionType = questionType;
            this.scene = scene;
            this.scheduleId = scheduleId;
            this.sessionId = sessionId;
        }

        public static UndoRequest create(String questionData, String questionType, String scene, String scheduleId, String sessionId) {
            return new UndoRequest(questionData, questionType, scene, scheduleId, sessionId);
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

        /**
         * Appends the five keys in field order and passes each value through StringUtils.encode,
         * whereas getParams stores the values raw.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(this.__pid));
            sb.append("/wakeup/schedule/ai/undo?");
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
