/*
 * Reads the running app's ApplicationInfo from any context; a static helper with no state.
 */
package common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Facts of the running app. */
public final class ContextUtils {
    private ContextUtils() {
    }

    public static ApplicationInfo getAppInfo(Context context) {
        return context.getApplicationInfo();
    }
}
