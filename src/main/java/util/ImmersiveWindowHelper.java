package util;

import android.view.Window;

import androidx.core.view.WindowCompat;

import helper.ActivityHelper;

/** Immersive screens: content under the system bars, which hide until swiped in. */
public final class ImmersiveWindowHelper {
    private ImmersiveWindowHelper() {
    }

    public static void setImmersive(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        ActivityHelper.hideBars(window);
    }
}
