/*
 * Exposes a process-wide static facade over the PlayerConfigStore singleton for reading and
 * writing player configuration. Each read first calls initContext, which binds the store to the
 * provider's application context once and records that in initFlags. Writes update the store and,
 * once CyberCore reports code 1 as loaded, push either the whole app options string or the global
 * conditions to native code. Public methods that touch the store, except the getString and getFlag
 * wrappers and autoRequestPlayServer, are static synchronized, so they serialize on the class.
 */
package com.baidu.cyberplayer.sdk;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.cyberplayer.sdk.config.CyberCfgManager;

import java.util.LinkedHashMap;
import java.util.Map;

import cyberprovider.CyberProvider;
import playerconfig.PlayerConfigStore;

public class PlayerConfigManager {
    /**
     * Returned only by getInstance; every member except setPlayerOption is static and does not
     * need it.
     */
    public static final PlayerConfigManager instance = new PlayerConfigManager();
    /**
     * Cached result of isNewStartPlayEnabled; only meaningful once abTestLoaded is true.
     */
    public static boolean abTestNewStartPlay = false;
    public static boolean abTestLoaded = false;
    // Bit 0x2: config store initialized with the app context; bit 0x10: app options set.
    public static int initFlags = 0;

    public static native void nativePassAppOptions(String str);
    
    public static native void nativePassGlobalConditions(String[] strArr, String[] strArr2);

    public static String getString(String key, String defaultValue) {
        return getStringValue(key, defaultValue);
    }

    public static boolean isAppOptionsPassed() {
        // True once setAppOptions has stored options and set bit 16 (0x10).
        return (initFlags & 16) == 16;
    }

    public static boolean isInitialized() {
        return (initFlags & 2) == 2;
    }

    /**
     * Returns the store's value after lazy initialization; the debug log also prints
     * CyberCfgManager's value for the same key for comparison, but that value is never returned.
     */
    public static synchronized int getInt(String key, int defaultValue) {
        initContext();
        int value = PlayerConfigStore.getInstance().getInt(key, defaultValue);
        if (CyberLog.isDebug()) {
            CyberLog.d("PlayerConfigJava", "PlayerConfigManager key: " + key + ", value: " + value + ", CyberCfgManager-IntValue: " + CyberCfgManager.getInstance().getIntValue(key, defaultValue));
        }
        return value;
    }

    public static synchronized long getLong(String key, long defaultValue) {
        initContext();
        long value = PlayerConfigStore.getInstance().getLong(key, defaultValue);
        if (CyberLog.isDebug()) {
            CyberLog.d("PlayerConfigJava", "PlayerConfigManager key: " + key + ", value: " + value + ", CyberCfgManager-LongValue: " + CyberCfgManager.getInstance().getLongValue(key, defaultValue));
        }
        return value;
    }

    public static synchronized boolean getBoolean(String key, boolean defaultValue) {
        boolean value;
        synchronized (PlayerConfigManager.class) {
            initContext();
            PlayerConfigStore store = PlayerConfigStore.getInstance();
            // Booleans are stored as ints: the default maps to 1 or 0, and only a stored 1 reads
            // as true, so a stored 2 yields false.
            value = store.getInt(key, defaultValue ? 1 : 0) == 1;
            if (CyberLog.isDebug()) {
                CyberLog.d("PlayerConfigJava", "PlayerConfigManager key: " + key + ", value: " + value + ", CyberCfgManager-BoolValue: " + CyberCfgManager.getInstance().getBoolValue(key, defaultValue));
            }
        }
        return value;
    }

    public static synchronized String getStringValue(String key, String defaultValue) {
        String value;
        synchronized (PlayerConfigManager.class) {
            initContext();
            value = PlayerConfigStore.getInstance().getString(key, defaultValue);
            if (CyberLog.isDebug()) {
                CyberLog.d("PlayerConfigJava", "PlayerConfigManager key: " + key + ", value: " + value + ", CyberCfgManager-StringValue: " + CyberCfgManager.getInstance().getStringValue(key, defaultValue));
            }
        }
        return value;
    }

    public static synchronized String getAppOptions() {
        String appOptions;
        synchronized (PlayerConfigManager.class) {
            // Unlike the typed getters, this does not call initContext, so it returns whatever the
            // store holds in its current state.
            appOptions = PlayerConfigStore.getInstance().getAppOptions();
        }
        return appOptions;
    }

    public static synchronized Map getGlobalConditions() {
        Map globalConditions;
        synchronized (PlayerConfigManager.class) {
            globalConditions = PlayerConfigStore.getInstance().getGlobalConditions();
        }
        return globalConditions;
    }

    public static boolean getFlag(String flagName, boolean defaultValue) {
        return getBoolean(flagName, defaultValue);
    }

    public static PlayerConfigManager getInstance() {
        return instance;
    }

    public static synchronized String getStringForUri(Uri uri, String src, String defaultValue) {
        String value;
        synchronized (PlayerConfigManager.class) {
            initContext();
            value = PlayerConfigStore.getInstance().getStringForUri(uri, src, defaultValue);
        }
        return value;
    }

    public static synchronized void setAppOptions(Map appOptions) {
        synchronized (PlayerConfigManager.class) {
            // Only the first call takes effect; nothing in this class clears bit 16, so later maps
            // are ignored.
            if (!isAppOptionsPassed()) {
                PlayerConfigStore.getInstance().setAppOptions(appOptions);
                initFlags |= 16;
            }
        }
    }

    public void setPlayerOption(String key) {
        CyberCore.setPlayerOption(key);
    }

    public static void initContext() {
        // Runs only while bit 2 is clear; if no provider exists yet, nothing is set and the next
        // read tries again. Every caller in this class is synchronized, which keeps the check and
        // the flag update together.
        if (!isInitialized() && CyberGlobal.getProvider() != null) {
            PlayerConfigStore.getInstance().init(CyberGlobal.getProvider().getAppContext());
            initFlags |= 2;
        }
    }

    public static synchronized boolean isNewStartPlayEnabled() {
        boolean enabled;
        synchronized (PlayerConfigManager.class) {
            if (!abTestLoaded) {
                // Read from the store once per process with default true, then served from the
                // cache, so later store changes to this key are not seen here.
                abTestNewStartPlay = getBoolean("cybermedia_abtest_new_start_play_p", true);
                abTestLoaded = true;
            }
            enabled = abTestNewStartPlay;
        }
        return enabled;
    }

    public static synchronized void passAppOptionsToNative() {
        synchronized (PlayerConfigManager.class) {
            String appOptions = getAppOptions();
            // A null or empty options string skips the native call.
            if (!TextUtils.isEmpty(appOptions)) {
                nativePassAppOptions(appOptions);
            }
        }
    }

    public static synchronized void passGlobalConditionsToNative() {
        synchronized (PlayerConfigManager.class) {
            Map globalConditions = PlayerConfigStore.getInstance().getGlobalConditions();
            // Keys and values come from the same map, so their arrays line up index by index; both
            // must be Strings, or toArray throws ArrayStoreException.
            if (globalConditions != null && globalConditions.size() > 0) {
                nativePassGlobalConditions((String[]) globalConditions.keySet().toArray(new String[0]), (String[]) globalConditions.values().toArray(new String[0]));
            }
        }
    }

    public static synchronized void setString(String key, String value) {
        synchronized (PlayerConfigManager.class) {
            PlayerConfigStore.getInstance().setString(key, value);
            // Sends the full app options string again only after the native core is loaded; before
            // that, the new value stays only in the store.
            if (CyberCore.isLoaded(1)) {
                passAppOptionsToNative();
            }
        }
    }

    public static synchronized void setStringWithConditions(String key, String value, LinkedHashMap globalConditions) {
        synchronized (PlayerConfigManager.class) {
            PlayerConfigStore.getInstance().setStringWithConditions(key, value, globalConditions);
            if (CyberCore.isLoaded(1)) {
                passAppOptionsToNative();
            }
        }
    }

    public static void autoRequestPlayServer() {
        // Proceeds only when TableDao enables the play server, enable_player_policy (default true)
        // holds and native core 1 is loaded; both branches of enable_auto_req_ps end by asking the
        // provider for the play server when a provider exists.
        if (TableDao.isPlayServerEnabled() && getBoolean("enable_player_policy", true)) {
            if (CyberCore.isLoaded(1)) {
                if (getBoolean("enable_auto_req_ps", false)) {
                    CyberProvider provider = CyberGlobal.getProvider();
                    if (provider != null) {
                        provider.getCyberPlayServer();
                    }
                } else {
                    getInt("fst_stage_req_interval", 20);
                    CyberProvider provider = CyberGlobal.getProvider();
                    if (provider != null) {
                        provider.getCyberPlayServer();
                    }
                }
            }
        }
    }

    public static synchronized void setGlobalCondition(String key, String value) {
        synchronized (PlayerConfigManager.class) {
            PlayerConfigStore.getInstance().setGlobalCondition(key, value);
            // Same rule as setString, but it forwards the whole condition map through
            // passGlobalConditionsToNative.
            if (CyberCore.isLoaded(1)) {
                passGlobalConditionsToNative();
            }
        }
    }
}
