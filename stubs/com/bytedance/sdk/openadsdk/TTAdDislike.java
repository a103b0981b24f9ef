// Stand-in for the CSJ SDK's dislike dialog (see TTAdSdk): a pick of a reason reaches the callback.
package com.bytedance.sdk.openadsdk;

public final class TTAdDislike {
    public interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }

    private DislikeInteractionCallback callback;

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        if (callback != null) callback.onShow();
    }

    /** The user picks the reason at position (as the dialog's list would report it). */
    public void select(int position, String value) {
        if (callback != null) callback.onSelected(position, value, false);
    }
}
