// Stand-in for the YLH ad-network SDK (com.qq.e), which can't be had: only the members the app's
// adapters call. Its ads are the ones a test puts in (serve), one per position id.
package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.HashMap;
import java.util.Map;

public final class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static final class GDTAdManger {
        /**
         * A fixed value here, unlike the SDK's generated buyer id.
         */
        public String getBuyerId(Map<String, Object> params) {
            return "ylh-buyer";
        }
    }

    private static final Map<String, NativeUnifiedADData> ADS = new HashMap<>();
    private static final GDTAdManger MANAGER = new GDTAdManger();
    private static String appId;

    private GDTAdSdk() {}

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        if (appId == null || appId.isEmpty()) listener.onStartFailed(new IllegalStateException("no app id"));
        else listener.onStartSuccess();
    }

    public static GDTAdManger getGDTAdManger() {
        return MANAGER;
    }

    /** Sets the ad the network fills the position with; null: no fill. */
    public static void serve(String posId, NativeUnifiedADData ad) {
        synchronized (ADS) {
            if (ad == null) ADS.remove(posId);
            else ADS.put(posId, ad);
        }
    }

    public static NativeUnifiedADData adFor(String posId) {
        synchronized (ADS) {
            return ADS.get(posId);
        }
    }
}
