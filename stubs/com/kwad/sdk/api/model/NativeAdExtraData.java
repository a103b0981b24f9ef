// Stand-in for the KS SDK's extra request data (see com.kwad.sdk.api.KsAdSDK).
package com.kwad.sdk.api.model;

public class NativeAdExtraData {
    private boolean enableShake;

    public NativeAdExtraData setEnableShake(boolean enableShake) {
        this.enableShake = enableShake;
        return this;
    }
}
