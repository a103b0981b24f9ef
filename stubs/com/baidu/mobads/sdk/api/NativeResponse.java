// Stand-in for the Baidu SDK's native ad (see BDAdConfig): the creative a test made, its ecpm level,
// and the views the app registers; a click on a registered view is the ad's click, the first showing
// of the registered ad view its exposure.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeResponse {
    public interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();

        void adActRewardSuccess();

        void adActReward(int reward);
    }

    public interface AdShakeViewListener {
        void onDismiss();
    }

    private final String ecpmLevel;
    private final String title;
    private final String desc;
    private final String imageUrl;
    private boolean exposed;
    /** The bidding reports the app sent ("win:..." / "loss:..."). */
    public final List<String> biddingReports = new ArrayList<>();

    /** An image ad: its ecpm level, title, description and image URL. */
    public NativeResponse(String ecpmLevel, String title, String desc, String imageUrl) {
        this.ecpmLevel = ecpmLevel;
        this.title = title;
        this.desc = desc;
        this.imageUrl = imageUrl;
    }

    public String getECPMLevel() {
        return ecpmLevel;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void biddingSuccess(String price) {
        biddingReports.add("win:" + price);
    }

    public void biddingFail(String reason) {
        biddingReports.add("loss:" + reason);
    }

    public void registerViewForInteraction(View adView, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClick());
        }
        adView.post(() -> {
            if (!exposed && adView.isShown()) {
                exposed = true;
                listener.onADExposed();
            }
        });
    }

    public void privacyClick() {}

    public void permissionClick() {}

    public void functionClick() {}

    /** The network's own shake view; this network offers none here. */
    public View renderShakeView(int width, int height, AdShakeViewListener listener) {
        return null;
    }
}
