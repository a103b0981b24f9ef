// Stand-in for the KS SDK's ad request (see KsAdSDK).
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.NativeAdExtraData;

public final class KsScene {
    private final long posId;
    private final int adNum;
    private String bidResponse;

    private KsScene(long posId, int adNum) {
        this.posId = posId;
        this.adNum = adNum;
    }

    public long getPosId() {
        return posId;
    }

    public void setBidResponseV2(String bidResponse) {
        this.bidResponse = bidResponse;
    }

    public static final class Builder {
        private final long posId;
        private int adNum = 1;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder adNum(int adNum) {
            this.adNum = adNum;
            return this;
        }

        /**
         * The extra data is dropped here, unlike the SDK's builder, which sends it with the
         * request.
         */
        public Builder setNativeAdExtraData(NativeAdExtraData data) {
            return this;
        }

        public KsScene build() {
            return new KsScene(posId, adNum);
        }
    }
}
