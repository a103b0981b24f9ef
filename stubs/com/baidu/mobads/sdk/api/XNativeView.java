// Stand-in for the Baidu SDK's video view (see BDAdConfig): an empty frame that starts at render.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class XNativeView extends FrameLayout {
    private INativeVideoListener listener;

    public XNativeView(Context context) {
        super(context);
    }

    public XNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoMute(boolean mute) {}

    public void setShowProgress(boolean show) {}

    public void setUseDownloadFrame(boolean use) {}

    public void setNativeItem(NativeResponse item) {}

    public void setNativeVideoListener(INativeVideoListener listener) {
        this.listener = listener;
    }

    public void render() {
        // Here render only reports rendering start; the Baidu SDK's view plays the ad's video.
        if (listener != null) listener.onRenderingStart();
    }

    public void stop() {}
}
