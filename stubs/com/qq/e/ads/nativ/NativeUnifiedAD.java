// Stand-in for the YLH SDK's native loader (see com.qq.e.comm.managers.GDTAdSdk): answers on the
// main thread with the position's ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    public interface NativeADUnifiedListener {
        void onADLoaded(List<NativeUnifiedADData> ads);

        void onNoAD(AdError error);
    }

    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Answers with at most one ad, the one a test served for the position, and ignores count,
     * instead of fetching over the network like the SDK.
     */
    public void loadData(int count) {
        NativeUnifiedADData ad = GDTAdSdk.adFor(posId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad == null) listener.onNoAD(new AdError(5004, "no fill"));
            else {
                List<NativeUnifiedADData> list = new ArrayList<>();
                list.add(ad);
                listener.onADLoaded(list);
            }
        });
    }
}
