package com.baidu.homework.common.net.model.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import netconfig.HostConfig;

import netinput.InputBase;

import util.StringUtils;

public class UregisterUserTokenBind implements Serializable {
   public static class TokenBind extends InputBase {
      public String pushToken;
      public long pushChan;
      public long gradeId;

      public static  TokenBind create(String pushToken, long pushChan, long gradeId ) {
         return new TokenBind(pushToken, pushChan, gradeId);
      }

      public TokenBind(String pushToken, long pushChan, long gradeId ) {
             // __pid is also the key HostConfig uses to pick the host in toString.
             this.__aClass = UregisterUserTokenBind.class;
         this.__url = "/uregister/user/tokenbind";
             this.__pid = "saas-msg";
             this.__method = 1;
         this.pushToken = pushToken;
         this.pushChan = pushChan;
         this.gradeId = gradeId;
      }

      @Override
      public String toString() {
         // The query starts with "?&". Only pushToken is encoded; the numbers are appended as they
         // are, e.g. pushChan 2 and gradeId 11 give "&pushChan=2&gradeId=11".
         return HostConfig.getHost(__pid) + "/uregister/user/tokenbind?" + "&pushToken=" + StringUtils.encode(this.pushToken) +"&pushChan=" + this.pushChan +"&gradeId=" + this.gradeId ;
      }

      @Override
      public Map getParams() {
         // The numeric fields go in as boxed Long values, not strings.
         Map params = new HashMap();
         params.put("pushToken", this.pushToken);
         params.put("pushChan", this.pushChan);
         params.put("gradeId", this.gradeId);
         return params;
      }
   }
}
