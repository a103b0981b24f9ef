package util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import display.DensityUtil;

/** View shape helpers. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Clips the view to a rounded rectangle with this corner radius in dp. */
    public static void setRoundCorner(View view, int radiusDp) {
        if (view == null) {
            return;
        }
        final float radius = DensityUtil.dp2px(view.getContext(), radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
