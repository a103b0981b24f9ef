// Stand-in for the CSJ ad-network SDK (com.bytedance.sdk.openadsdk), which can't be had: only the
// members the app's CSJ adapters and templates call. Its ads are the ones a test puts in (serve),
// one per code id; start succeeds once init was given an app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class TTAdSdk {
    public interface Callback {
        void fail(int code, String message);

        void success();
    }

    static final Map<String, TTFeedAd> ADS = new HashMap<>();
    static final Map<String, Long> DELAYS = new HashMap<>();
    private static TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {}

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            callback.fail(4000, "no app id");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** Takes the settings that are set (the personal-ads data). */
    public static void updateAdConfig(TTAdConfig update) {
        if (config != null && update != null && update.data != null) config.data = update.data;
    }

    /** Sets the ad the network fills the code id with; null: no fill. */
    public static void serve(String codeId, TTFeedAd ad) {
        serve(codeId, ad, 0);
    }

    /** As serve, with the network answering only after delayMillis (a slow network). */
    public static void serve(String codeId, TTFeedAd ad, long delayMillis) {
        synchronized (ADS) {
            DELAYS.put(codeId, delayMillis);
            if (ad == null) ADS.remove(codeId);
            else ADS.put(codeId, ad);
        }
    }
}
