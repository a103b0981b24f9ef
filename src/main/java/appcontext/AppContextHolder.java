package appcontext;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lantatec.yzune.wakeupschedule.BaseApplication;

/**
 * The application context for code that has none at hand: the app's {@link BaseApplication},
 * which sets itself up in its onCreate.
 */
public final class AppContextHolder {
    private AppContextHolder() {
    }

    /**
     * getApplication, getInstance, application and getContext all return the same object, and each
     * throws like ensureInitialized before BaseApplication's onCreate.
     */
    public static Application getApplication() {
        return ensureInitialized();
    }

    public static Application getInstance() {
        return ensureInitialized();
    }

    public static Application application() {
        return ensureInitialized();
    }

    public static Context getContext() {
        return ensureInitialized();
    }

    /** The application; fails when it has not been created yet. */
    public static Application ensureInitialized() {
        BaseApplication app = BaseApplication.getApplication();
        // Failing here gives a clear error when the holder is used too early, rather than a null
        // further on.
        if (app == null) {
            throw new IllegalStateException("The application is not created yet");
        }
        return app;
    }

    /** Whether the app is a debuggable build. */
    public static boolean isDebugMode() {
        BaseApplication app = BaseApplication.getApplication();
        // Unlike ensureInitialized this never throws: before the application exists it reports
        // false.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
