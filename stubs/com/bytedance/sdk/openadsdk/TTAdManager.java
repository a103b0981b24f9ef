// Stand-in for the CSJ SDK's ad manager (see TTAdSdk): makes the loader and the bidding token.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    TTAdManager() {}

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** A token of the code id, the one the ad server would send back as the bid key. */
    public String getBiddingToken(AdSlot slot, boolean isExpress, int adType) {
        return "csj-token-" + slot.getCodeId();
    }
}
