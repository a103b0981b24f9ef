/*
 * Second step of code login. Request carries the phone and the code the user received to the
 * saas-passport host id, and names Tokenloginv2 as the reply class, whose zybuss field the reply
 * fills.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with the code sent to the phone; the reply carries the session token zybuss.
 */
public class Tokenloginv2 implements Serializable {

    /**
     * Starts as an empty string rather than null.
     */
    public String zybuss = "";

    public static class Request extends InputBase {
        public String phone;
        public String code;

        /**
         * The constructor is private, so build is the only way to make a request.
         */
        private Request(String phone, String code) {
            this.__aClass = Tokenloginv2.class;
            this.__url = "/session/submit/tokenloginv2";
            this.__pid = "saas-passport";
            this.__method = 1;
            this.phone = phone;
            this.code = code;
        }

        public static Request build(String phone, String code) {
            return new Request(phone, code);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            // Both values go into the map as given; nothing here checks them.
            params.put("phone", phone);
            params.put("code", code);
            return params;
        }
    }
}
