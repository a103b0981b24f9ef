// Stand-in for the YLH SDK's native ad (see com.qq.e.comm.managers.GDTAdSdk): the creative a test
// made, its ecpm, and the views the app binds; a click on a bound view is the ad's click, the
// container's first showing its exposure.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.IBidding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeUnifiedADData implements IBidding {
    private final int ecpm;
    private final String title;
    private final String desc;
    private final String imgUrl;
    private NativeADEventListener listener;
    private boolean exposed;
    /** The bidding reports the app sent ("win" / "loss"). */
    public final List<String> biddingReports = new ArrayList<>();

    /** An image ad: its title, description, image URL and price. */
    public NativeUnifiedADData(int ecpm, String title, String desc, String imgUrl) {
        this.ecpm = ecpm;
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
    }

    public int getECPM() {
        return ecpm;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (listener != null) listener.onADClicked();
            });
        }
        container.post(() -> {
            if (!exposed && container.isShown() && listener != null) {
                exposed = true;
                listener.onADExposed();
            }
        });
    }

    /**
     * Only onVideoInit fires here; the SDK goes on to load and play the video.
     */
    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) {
        listener.onVideoInit();
    }

    public void destroy() {
        listener = null;
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
        biddingReports.add("win");
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
        biddingReports.add("loss");
    }
}
