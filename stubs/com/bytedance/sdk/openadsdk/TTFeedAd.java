// Stand-in for the CSJ SDK's feed ad (see TTAdSdk): the creative a test made (title, description,
// image, price, the extra info such as "live_room"), the SDK's own media view, and the views the
// app registers; a click on a registered view is the ad's click, its first showing the exposure.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTFeedAd implements TTNativeAd {
    private final int ecpm;
    private final String title;
    private final String description;
    private final String imageUrl;
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private final TTAdDislike dislike = new TTAdDislike();
    Context context;
    private View adView;
    private boolean destroyed;

    public TTFeedAd(int ecpm, String title, String description, String imageUrl) {
        this.ecpm = ecpm;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        mediaExtraInfo.put("price", ecpm);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return dislike;
    }

    /** The SDK's media view of the ad. */
    public View getAdView() {
        if (adView == null && context != null) adView = new ImageView(context);
        return adView;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        if (creativeViews != null) {
            for (View view : creativeViews) view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
        }
        container.post(() -> {
            if (!destroyed && container.isShown()) listener.onAdShow(this);
        });
    }

    /** The play reports of a video the app plays itself. */
    public static final class CustomizeVideo {
        public void reportVideoFinish() {}

        public void reportVideoBreak(int position) {}

        public void reportVideoAutoStart() {}
    }

    private final CustomizeVideo customVideo = new CustomizeVideo();

    public CustomizeVideo getCustomVideo() {
        return customVideo;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
