package debug;

import android.app.Application;
import android.content.Context;
import android.provider.Settings.Secure;

import appcontext.AppContextHolder;

/**
 * Whether this run is a debug run, and the app facts that the ad and log code ask for.
 * Debug follows the app's debuggable flag.
 */
public final class AppDebug {
    /**
     * The getters are on an instance, but all state is static, so every caller sees the same
     * values.
     */
    public static final AppDebug INSTANCE = new AppDebug();

    /**
     * Volatile so a value set on one thread is seen by readers on others. Personal ads start
     * allowed; device info starts refused until set.
     */
    private static volatile boolean allowedPersonalAds = true;
    private static volatile boolean deviceInfoAllowed;

    private AppDebug() {
    }

    public static boolean isDebug() {
        return AppContextHolder.isDebugMode();
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isLogEnabled() {
        return isDebug();
    }

    public static Application getApplication() {
        return AppContextHolder.getApplication();
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }

    /** Whether the user allows personalised ads. */
    public boolean getAllowedPersonalAds() {
        return allowedPersonalAds;
    }

    public static void setAllowedPersonalAds(boolean allowed) {
        allowedPersonalAds = allowed;
    }

    /** Whether device info may be read: only once the user has accepted the privacy terms. */
    public boolean isDeviceInfoAllowed() {
        return deviceInfoAllowed;
    }

    public static void setDeviceInfoAllowed(boolean allowed) {
        deviceInfoAllowed = allowed;
    }

    public String getDeviceId() {
        // Secure.getString can return null for ANDROID_ID; callers get "" instead.
        String id = Secure.getString(getContext().getContentResolver(), Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The app's label. */
    public String getAppName() {
        return String.valueOf(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()));
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    /** Advertising ids of the device: this host has no id provider, so the OAID is empty. */
    public static final class DeviceInfo {
        public String getOaid() {
            // Always "", whatever the device.
            return "";
        }
    }

    /** The same facts reached as AppDebug.Settings. */
    public static final class Settings {
        private Settings() {
        }

        /**
         * Delegates to AppDebug, so both entry points always agree.
         */
        public static boolean isDebug() {
            return AppDebug.isDebug();
        }

        public static boolean isDebugEnabled() {
            return AppDebug.isDebug();
        }

        public static Context getAppContext() {
            return AppDebug.getContext();
        }
    }
}
