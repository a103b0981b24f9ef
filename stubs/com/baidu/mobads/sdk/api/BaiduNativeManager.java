// Stand-in for the Baidu SDK's feed loader (see BDAdConfig): answers on the main thread with the
// position's ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduNativeManager {
    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(int code, String msg, NativeResponse ad);

        void onNoAd(int code, String msg, NativeResponse ad);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    private static final Map<String, NativeResponse> ADS = new HashMap<>();
    private final String posId;

    public BaiduNativeManager(Context context, String posId) {
        this.posId = posId;
    }

    /** Sets the ad the network fills the position with; null: no fill. */
    public static void serve(String posId, NativeResponse ad) {
        synchronized (ADS) {
            if (ad == null) ADS.remove(posId);
            else ADS.put(posId, ad);
        }
    }

    /**
     * Ignored here; the Baidu SDK uses it to limit video caching to Wi-Fi.
     */
    public void setCacheVideoOnlyWifi(boolean wifiOnly) {}

    public String getFeedBiddingToken(RequestParameters params) {
        // A fixed string from the position id here; the Baidu SDK returns a token it generates.
        return "baidu-token-" + posId;
    }

    public void loadFeedAd(RequestParameters params, FeedAdListener listener) {
        NativeResponse ad;
        synchronized (ADS) {
            ad = ADS.get(posId);
        }
        final NativeResponse found = ad;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!BDAdConfig.isStarted()) listener.onNativeFail(1, "sdk not started", null);
            else if (found == null) listener.onNoAd(3040, "no fill", null);
            else {
                List<NativeResponse> list = new ArrayList<>();
                list.add(found);
                listener.onNativeLoad(list);
            }
        });
    }
}
