// Stand-in for the CSJ SDK's loader (see TTAdSdk): answers on the main looper with the ad served
// for the slot's code id, or no fill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TTAdNative {
    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        TTFeedAd ad;
        long delay;
        synchronized (TTAdSdk.ADS) {
            ad = TTAdSdk.ADS.get(slot.getCodeId());
            Long d = TTAdSdk.DELAYS.get(slot.getCodeId());
            delay = d == null ? 0 : d;
        }
        final TTFeedAd served = ad;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (served == null) {
                listener.onError(20001, "no fill");
                return;
            }
            served.context = context;
            List<TTFeedAd> ads = new ArrayList<>();
            ads.add(served);
            listener.onFeedAdLoad(ads);
        }, delay);
    }
}
