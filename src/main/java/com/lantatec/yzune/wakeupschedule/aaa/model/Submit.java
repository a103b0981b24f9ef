/*
 * Packs the inputs of a schedule parse submission into AiParseSubmitRequest. These cover page and
 * school details, captured page and table data, an image, and fields named prompt, model, maxToken
 * and temperature. getParams gives the network layer all fifteen values as a map, and toString
 * renders them as a URL on the host from HostConfig. The constructor binds __aClass to Submit,
 * whose result and taskId start as empty strings.
 */
package com.lantatec.yzune.wakeupschedule.aaa.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import util.StringUtils;

public class Submit implements Serializable {
    public String result = "";
    
    public String taskId = "";
    

    public static class AiParseSubmitRequest extends InputBase {
        public String ext;
        public String fullData;
        public String importType;
        /**
         * maxToken and temperature are longs and onlyStore is an int, so they carry only whole
         * numbers and can never be null. getParams boxes them into Long and Integer values.
         */
        public long maxToken;
        public String model;
        public int onlyStore;
        public String pageUrl;
        public String prompt;
        public String request;
        public String schoolName;
        public String schoolUrl;
        public String tableImage;
        public long temperature;
        public String webData;
        public String tableHtml;
        
        /**
         * Works the same as calling the constructor. All fifteen arguments are positional, and
         * most are Strings, so two String arguments swapped at a call site still compile and are
         * sent under each other's keys.
         */
        public static AiParseSubmitRequest create(String ext, String fullData, String importType, long maxToken, String model, int onlyStore, String pageUrl, String prompt, String request, String schoolName, String schoolUrl, String tableImage, long temperature, String webData, String tableHtml) {
            return new AiParseSubmitRequest(ext, fullData, importType, maxToken, model, onlyStore, pageUrl, prompt, request, schoolName, schoolUrl, tableImage, temperature, webData, tableHtml);
        }

        /**
         * Parameter order follows the fields' declaration order, which matches the key order in
         * getParams and toString, so the three lists can be checked against each other line by
         * line.
         */
        public AiParseSubmitRequest(String ext, String fullData, String importType, long maxToken, String model, int onlyStore, String pageUrl, String prompt, String request, String schoolName, String schoolUrl, String tableImage, long temperature, String webData, String tableHtml) {
            __aClass = Submit.class;
            __url = "/wakeup/schedule/aiparse/submit";
            __pid = "";
            __method = 1;
            
            
            this.ext = ext;
            this.fullData = fullData;
            this.importType = importType;
            this.maxToken = maxToken;
            this.model = model;
            this.onlyStore = onlyStore;
            this.pageUrl = pageUrl;
            this.prompt = prompt;
            this.request = request;
            this.schoolName = schoolName;
            this.schoolUrl = schoolUrl;
            this.tableImage = tableImage;
            this.temperature = temperature;
            this.webData = webData;
            this.tableHtml = tableHtml;
        }

        @Override
        public Map<String, Object> getParams() {
            // Each key must equal the matching query name in toString. String values go in
            // unencoded and null Strings stay as null entries, so any encoding or null handling
            // for the map form falls to the layer that reads it.
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("ext", ext);
            requestMap.put("fullData", fullData);
            requestMap.put("importType", importType);
            requestMap.put("maxToken", maxToken);
            requestMap.put("model", model);
            requestMap.put("onlyStore", onlyStore);
            requestMap.put("pageUrl", pageUrl);
            requestMap.put("prompt", prompt);
            requestMap.put("request", request);
            requestMap.put("schoolName", schoolName);
            requestMap.put("schoolUrl", schoolUrl);
            requestMap.put("tableImage", tableImage);
            requestMap.put("temperature", temperature);
            requestMap.put("webData", webData);
            requestMap.put("tableHtml", tableHtml);
            return requestMap;
        }

        @Override
        public String toString() {
            String pidStr = __pid;
            StringBuilder sb = new StringBuilder();
            // Numeric fields are appended as plain numbers, and only String fields go through
            // StringUtils.urlEncode. fullData, webData and tableImage can make this string very long.
            sb.append(HostConfig.getHost(pidStr)).append("/wakeup/schedule/aiparse/submit?").append("&ext=").append(StringUtils.urlEncode(ext)).append("&fullData=").append(StringUtils.urlEncode(fullData)).append("&importType=").append(StringUtils.urlEncode(importType)).append("&maxToken=").append(maxToken).append("&model=").append(StringUtils.urlEncode(model)).append("&onlyStore=").append(onlyStore).append("&pageUrl=").append(StringUtils.urlEncode(pageUrl)).append("&prompt=").append(StringUtils.urlEncode(prompt)).append("&request=").append(StringUtils.urlEncode(request)).append("&schoolName=").append(StringUtils.urlEncode(schoolName)).append("&schoolUrl=").append(StringUtils.urlEncode(schoolUrl)).append("&tableImage=").append(StringUtils.urlEncode(tableImage)).append("&temperature=").append(temperature).append("&webData=").append(StringUtils.urlEncode(webData)).append("&tableHtml=").append(StringUtils.urlEncode(tableHtml));
            return sb.toString();
        }

    }
}
