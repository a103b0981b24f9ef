/*
 * Reply model of the mine page's banner list, with its request. BannerRequest points the InputBase
 * layer at the mine path with Mine as the reply class, and it sends no parameters.
 */
package com.lantatec.yzune.wakeupschedule.aaa.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

/** The banners of the "mine" page (same items as the home banners of Bannerconf). */
public class Mine implements Serializable {

    public static class BannerItem implements Serializable {
        public int bid = 0;
        public int btype = 0;
        public String content = "";
        public String pic = "";
    }

    /**
     * Starts as an empty list rather than null.
     */
    public List<BannerItem> banners = new ArrayList<>();

    public static class BannerRequest extends InputBase {
        public BannerRequest() {
            this.__aClass = Mine.class;
            this.__url = "/wakeup/app/mine";
            this.__pid = "";
            this.__method = 1;
        }

        public static BannerRequest create() {
            return new BannerRequest();
        }

        @Override
        public Map getParams() {
            // A fresh empty map on each call: this request carries no parameters.
            return new HashMap();
        }

        public String toString() {
            // The host of this request's pid plus the path, with an empty query.
            return HostConfig.getHost(this.__pid) + "/wakeup/app/mine?";
        }
    }
}
