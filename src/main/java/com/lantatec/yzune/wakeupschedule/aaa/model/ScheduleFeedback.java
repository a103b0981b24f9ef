package com.lantatec.yzune.wakeupschedule.aaa.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import hosts.HostProvider;

import net.InputBase;

import util.StringUtils;

/**
 * Response model for feedback submission. docId defaults to empty and mark to 0.
 */
public class ScheduleFeedback implements Serializable {
    public String docId = "";
    
    public int mark = 0;
    

    /**
     * mark is a String here but an int in the response model. It is passed through exactly as
     * given.
     */
    public static class FeedbackSubmitRequest extends InputBase {
        public String docId;
        public String mark;
        public String otherText;
        public String reasons;
        public String taskId;
        
        public static FeedbackSubmitRequest create(String docId, String mark, String otherText, String reasons, String taskId) {
            return new FeedbackSubmitRequest(docId, mark, otherText, reasons, taskId);
        }

        /**
         * Arguments are stored without checks. Null is accepted and ends up as a null map value.
         */
        public FeedbackSubmitRequest(String docId, String mark, String otherText, String reasons, String taskId) {
            __aClass = ScheduleFeedback.class;
            __url = "/wakeup/schedule/feedback/submit";
            __pid = "";
            __method = 1;
            
            
            this.docId = docId;
            this.mark = mark;
            this.otherText = otherText;
            this.reasons = reasons;
            this.taskId = taskId;
        }

        @Override
        public Map<String, Object> getParams() {
            // Keys must match the server's parameter names. All five are always included, even
            // when null.
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("docId", docId);
            requestMap.put("mark", mark);
            requestMap.put("otherText", otherText);
            requestMap.put("reasons", reasons);
            requestMap.put("taskId", taskId);
            return requestMap;
        }

        @Override
        public String toString() {
            // Every value goes through StringUtils.urlEncode, so spaces or '&' in otherText or
            // reasons cannot split the query.
            String pidStr = __pid;
            StringBuilder sb = new StringBuilder();
            sb.append(HostProvider.getHost(pidStr)).append("/wakeup/schedule/feedback/submit?").append("&docId=").append(StringUtils.urlEncode(docId)).append("&mark=").append(StringUtils.urlEncode(mark)).append("&otherText=").append(StringUtils.urlEncode(otherText)).append("&reasons=").append(StringUtils.urlEncode(reasons)).append("&taskId=").append(StringUtils.urlEncode(taskId));
            return sb.toString();
        }

    }
}
