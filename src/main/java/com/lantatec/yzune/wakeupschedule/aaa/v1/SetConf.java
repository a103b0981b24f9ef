/*
 * Builds a request to /wakeup/user/setConf with two int values, pushSwitch and pushNotifyTime, and
 * stores SetConf in its __aClass. SetConf holds errMsg and an empty Data as default fields.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

public class SetConf implements Serializable {

    public static class Data implements Serializable {
    }

    // 推送设置
    public static class SetConfRequest extends InputBase {
        /**
         * No range check is made on either value; any int passed to the constructor is kept as is.
         */
        public int pushSwitch;
        public int pushNotifyTime;

        public SetConfRequest(int pushSwitch, int pushNotifyTime) {
            this.__aClass = SetConf.class;
            this.__url = "/wakeup/user/setConf";
            this.__pid = "";
            this.__method = 1;
            this.pushSwitch = pushSwitch;
            this.pushNotifyTime = pushNotifyTime;
        }

        public static SetConfRequest create(int pushSwitch, int pushNotifyTime) {
            return new SetConfRequest(pushSwitch, pushNotifyTime);
        }

        @Override
        public Map getParams() {
            HashMap hashMap = new HashMap();
            hashMap.put("pushSwitch", this.pushSwitch);
            hashMap.put("pushNotifyTime", this.pushNotifyTime);
            return hashMap;
        }

        /**
         * Neither value is encoded, since ints print as plain decimal digits; for example,
         * pushSwitch 1 and pushNotifyTime 30 append "&pushSwitch=1&pushNotifyTime=30" after the
         * path.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(this.__pid));
            sb.append("/wakeup/user/setConf?");
            sb.append("&pushSwitch=");
            sb.append(this.pushSwitch);
            sb.append("&pushNotifyTime=");
            sb.append(this.pushNotifyTime);
            return sb.toString();
        }
    }

    public String errMsg = "";
    public Data data = new Data();

}
