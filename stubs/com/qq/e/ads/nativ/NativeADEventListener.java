// Stand-in for the YLH SDK's native ad events (see com.qq.e.comm.managers.GDTAdSdk).
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
