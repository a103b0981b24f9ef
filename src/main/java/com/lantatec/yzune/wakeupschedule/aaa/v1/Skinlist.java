/*
 * Describes a request to /wakeup/activity/skinlist that takes no parameters. Skinlist holds a list
 * of SkinsItem records and an errMsg; every field starts as an empty string, 0 or an empty
 * ArrayList, so none is null before it is filled.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

public class Skinlist implements Serializable {

    /**
     * Flags such as isAvailable, isMemberSkin and isReceived are ints, not booleans, with 0 as
     * their default.
     */
    public static class SkinsItem implements Serializable {
        public String description = "";
        public int id = 0;
        public String imageUrl = "";
        public String name = "";
        public String spec = "";
        public int status = 0;
        public int isAvailable = 0;
        public int isMemberSkin = 0;
        public int isReceived = 0;
    }

    // 皮肤
    public static class SkinlistRequest extends InputBase {
        public SkinlistRequest() {
            this.__aClass = Skinlist.class;
            this.__url = "/wakeup/activity/skinlist";
            this.__pid = "";
            this.__method = 1;
        }

        public static SkinlistRequest create() {
            return new SkinlistRequest();
        }

        /**
         * Returns a fresh, empty map on each call because the request sends no parameters;
         * toString likewise ends at the "?".
         */
        @Override
        public Map getParams() {
            HashMap hashMap = new HashMap();
            return hashMap;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(HostConfig.getHost(this.__pid));
            sb.append("/wakeup/activity/skinlist?");
            return sb.toString();
        }
    }

    public List<SkinsItem> skins = new ArrayList<>();
    public String errMsg = "";

}
