// Stand-in for the KS ad-network SDK (com.kwad.sdk), which can't be had: only the members the app's
// adapters call. Its ads are the ones a test puts in (serve), one per position id.
package com.kwad.sdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class KsAdSDK {
    static final Map<Long, KsNativeAd> ADS = new HashMap<>();
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();
    private static boolean started;

    private KsAdSDK() {}

    public static boolean init(Context context, SdkConfig config) {
        started = config != null && config.appId != null && !config.appId.isEmpty();
        return started;
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    /** Sets the ad the network fills the position with; null: no fill. */
    public static void serve(long posId, KsNativeAd ad) {
        synchronized (ADS) {
            if (ad == null) ADS.remove(posId);
            else ADS.put(posId, ad);
        }
    }

    static boolean isStarted() {
        return started;
    }
}
