/*
 * Models banner configuration as one field per banner slot, plus the request for the bannerconf
 * path, which names this class as its __aClass. Every field starts with a non-null default, so a
 * new instance has empty banner objects and an empty list rather than nulls. The banner types
 * share the id, type, content and picture fields; some add frequency limits or a click count.
 */
package com.lantatec.yzune.wakeupschedule.aaa.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.HostConfig;

import com.baidu.homework.common.net.model.v1.common.InputBase;

/**
 * banner配置
 */
public class Bannerconf implements Serializable {


    /**
     * Base shape for the home banners: an int id and type, content text and a picture string, zero
     * or empty by default.
     */
    public static class HomeSourceBanner implements Serializable {
        public int bid = 0;
        public int btype = 0;
        public String content = "";
        public String pic = "";
    }

    /**
     * Starts empty rather than null.
     */
    public String errMsg = "";


    /**
     * Same fields as HomeSourceBanner but a separate type, used for the items of marketBanner.
     */
    public static class MarketBannerItem implements Serializable {
        public int bid = 0;
        public int btype = 0;
        public String content = "";
        public String pic = "";
    }

    /**
     * Declares its own copy of the base fields instead of extending HomeSourceBanner, then adds a
     * title and frequency limits. dailyHighestFrequency has no initializer, so it starts at zero.
     */
    public static class SchedulePullBanner implements Serializable {
        public int bid = 0;
        public int btype = 0;
        public String content = "";
        public String pic = "";
        public String showTitle = "";
        public int dailyHighestFrequency;
        public long freqSpan = 0;
    }

    /**
     * Adds a frequency span, a daily cap and a click count to the inherited fields; all three
     * start at zero.
     */
    public static class HomePopupBanner extends HomeSourceBanner implements Serializable {
        public long freqSpan;
        public int dailyHighestFrequency;
        public int totalClickCount;
    }

    public static class HomeImportBanner extends HomeSourceBanner implements Serializable {
        public int dailyHighestFrequency;
    }


    public HomeSourceBanner homeIconBanner = new HomeSourceBanner();
    public HomePopupBanner homePopupBanner = new HomePopupBanner();
    public HomeImportBanner importSuccBanner = new HomeImportBanner();
    /**
     * The two diversion slots share the SchedulePullBanner type but are separate objects.
     */
    public SchedulePullBanner homeDiversionBanner = new SchedulePullBanner();
    public SchedulePullBanner homeDiversionBanner2 = new SchedulePullBanner();
    public List<MarketBannerItem> marketBanner = new ArrayList<>();

    /**
     * Fetches the configuration with no parameters. toString repeats the path stored in __url, so
     * the two must change together.
     */
    public static class BannerConfRequest extends InputBase {

        public BannerConfRequest() {
            super();

            __aClass = Bannerconf.class;
            __url = "/wakeup/app/bannerconf";
            __pid = "";
            __method = 1;
        }

        public static BannerConfRequest create() {
            return new BannerConfRequest();
        }

        @Override
        public Map getParams() {
            Map params = new HashMap();
            return params;
        }

        @Override
        public String toString() {
            return HostConfig.getHost(__pid) + "/wakeup/app/bannerconf?";
        }
    }
}
