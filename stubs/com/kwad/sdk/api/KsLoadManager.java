// Stand-in for the KS SDK's loader (see KsAdSDK): answers on the main thread with the position's ad.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class KsLoadManager {
    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> adList);
    }

    KsLoadManager() {}

    /**
     * Returns at most one ad, the one a test served for the position, and ignores the scene's ad
     * count, unlike the SDK, which requests ads over the network.
     */
    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        KsNativeAd ad;
        synchronized (KsAdSDK.ADS) {
            ad = scene == null ? null : KsAdSDK.ADS.get(scene.getPosId());
        }
        final KsNativeAd found = ad;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!KsAdSDK.isStarted()) listener.onError(40001, "sdk not started");
            else if (found == null) listener.onError(40003, "no fill");
            else {
                List<KsNativeAd> list = new ArrayList<>();
                list.add(found);
                listener.onNativeAdLoad(list);
            }
        });
    }

    public String getBidRequestTokenV2(KsScene scene) {
        return "ks-token-" + scene.getPosId();
    }
}
