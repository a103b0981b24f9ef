// Stand-in for the KS SDK's native ad (see KsAdSDK): the creative a test made, its ecpm, and the
// views the app registers; a click on a registered view is the ad's click, its first showing the exposure.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class KsNativeAd implements KsFeedAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();
    }

    private final int ecpm;
    private final String description;
    private final String imageUrl;
    private long bidEcpm = -1;
    // The ad's data as the network sends it (adInfo[0]: adBaseInfo, adMaterialInfo).
    private final AdTemplate mAdTemplate;

    static final class AdTemplate {
        final String mOriginJString;

        AdTemplate(String json) {
            mOriginJString = json;
        }
    }

    /** An image ad: its description, its image URL and its price. */
    public KsNativeAd(int ecpm, String description, String imageUrl) {
        this.ecpm = ecpm;
        this.description = description;
        this.imageUrl = imageUrl;
        String json;
        try {
            JSONObject base = new JSONObject().put("adDescription", description);
            JSONObject material = new JSONObject().put("materialType", 2)
                    .put("materialFeature", new JSONArray().put(new JSONObject().put("materialUrl", imageUrl)));
            JSONObject info = new JSONObject().put("adBaseInfo", base).put("adMaterialInfo", material);
            json = new JSONObject().put("adInfo", new JSONArray().put(info)).toString();
        } catch (JSONException e) {
            json = null;
        }
        mAdTemplate = new AdTemplate(json);
    }

    public int getECPM() {
        return ecpm;
    }

    public String getAdDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setBidEcpm(long ecpm, long secondEcpm) {
        bidEcpm = ecpm;
    }

    public long getBidEcpm() {
        return bidEcpm;
    }

    /**
     * These reports do nothing here; the KS SDK sends them to its network.
     */
    public void reportAdExposureFailed(int reason, AdExposureFailedReason info) {}

    public void reportAdVideoPlayStart() {}

    public void reportAdVideoPlayEnd() {}

    public void registerViewForInteraction(Activity activity, ViewGroup container, Map<View, Integer> clickViews,
                                           AdInteractionListener listener) {
        for (View view : clickViews.keySet()) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        container.post(() -> {
            if (container.isShown()) listener.onAdShow(this);
        });
    }
}
