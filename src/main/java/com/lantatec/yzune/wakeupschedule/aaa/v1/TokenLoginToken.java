package com.lantatec.yzune.wakeupschedule.aaa.v1;

import com.baidu.homework.common.net.model.v1.common.InputBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the passport service to send a login code to a phone; a reply without error means the code
 * was sent.
 */
public class TokenLoginToken implements Serializable {

    public static class Request extends InputBase {
        public String phone;

        private Request(String phone) {
            this.__aClass = TokenLoginToken.class;
            this.__url = "/session/submit/tokenlogintoken";
            this.__pid = "saas-passport";
            this.__method = 1;
            this.phone = phone;
        }

        /**
         * The constructor is private, so requests come only from here. The phone goes out as
         * given, with no check in this class.
         */
        public static Request build(String phone) {
            return new Request(phone);
        }

        @Override
        public Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<>();
            // Only the phone is sent; a reply without error is all the caller gets.
            params.put("phone", phone);
            return params;
        }
    }
}
