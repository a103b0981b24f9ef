// Stand-in for the CSJ SDK's request of a code id (see TTAdSdk).
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private String codeId;
    private String bid;

    public String getCodeId() {
        return codeId;
    }

    public String getBid() {
        return bid;
    }

    public static final class Builder {
        private String codeId;
        private String bid;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setSlotOption(SlotOption option) {
            return this;
        }

        /** The bid key the ad server sent back for the bidding token; null: no bid. */
        public Builder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public AdSlot build() {
            AdSlot slot = new AdSlot();
            slot.codeId = codeId;
            slot.bid = bid;
            return slot;
        }
    }
}
