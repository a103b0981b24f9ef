// Stand-in for the CSJ SDK's slot options (see TTAdSdk).
package com.bytedance.sdk.openadsdk;

public final class SlotOption {
    final boolean enabled;

    private SlotOption(boolean enabled) {
        this.enabled = enabled;
    }

    public static final class Builder {
        private boolean enabled;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public SlotOption build() {
            return new SlotOption(enabled);
        }
    }
}
