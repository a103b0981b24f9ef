/*
 * Starts the TTAdSdk ad SDK once and passes its result to each caller that asked while it was
 * starting. The static sdkState acts as a small state machine: 0 means idle or failed, 2 means
 * starting, and 1 means ready. initCsjSDK queues each caller's listener in pendingCallbacks, and
 * only the first caller in a non-ready state builds the config and starts the SDK. The SDK's
 * callbacks post onInitSuccess or onInitFail to the main thread, and these drain the queue.
 * CsjCustomController answers the SDK's privacy and device-data questions, and
 * updateAllowedPersonalAds pushes a changed personal-ads choice after startup.
 */
package com.alrato.csj;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.homework.fastad.core.MainThreadHolder;
import com.homework.fastad.strategy.AlraToStrategyConfig;
import com.homework.fastad.util.AdLoadListener;
import com.homework.fastad.util.AdTrackLog;
import com.homework.fastad.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.ResultKt;

import debug.AppDebug;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AlraToCsjManager {
    public static final AlraToCsjManager instance = new AlraToCsjManager();
    /**
     * A copy-on-write list lets onInitSuccess iterate a stable snapshot while other threads keep
     * adding listeners.
     */
    public static final List<AdLoadListener> pendingCallbacks = new CopyOnWriteArrayList();
    public static final Map<String, String> extraParams;
    /**
     * Volatile so every thread reads the latest state, but check-then-set in initCsjSDK is not
     * atomic.
     */
    public static volatile int sdkState;

    /**
     * Instances are passed to the SDK builder, and the SDK calls these methods to decide which
     * device data it may read.
     */
    public static final class CsjCustomController extends TTCustomController {
        @Override
        public boolean isCanUseLocation() {
            return false;
        }

        @Override
        public boolean isCanUsePhoneState() {
            return false;
        }

        @Override
        public String getDevImei() {
            // The IMEI slot is filled with the app's own device id from AppDebug.
            return AppDebug.INSTANCE.getDeviceId();
        }

        @Override
        public String getMacAddress() {
            return null;
        }

        @Override
        public String getDevOaid() {
            AppDebug appDebug = AppDebug.INSTANCE;
            return appDebug.getDeviceInfo().getOaid();
        }

        @Override
        public String getAndroidId() {
            return null;
        }

        @Override
        public TTLocation getTTLocation() {
            return null;
        }

        @Override
        public boolean isCanUseWifiState() {
            return true;
        }

        @Override
        public boolean isCanUseWriteExternal() {
            return false;
        }

        @Override
        public boolean isCanUsePermissionRecordAudio() {
            return false;
        }

        @Override
        public boolean isCanUseAndroidId() {
            // Android ID access follows the app's device-info permission flag, while getAndroidId
            // itself still supplies null.
            return AppDebug.INSTANCE.isDeviceInfoAllowed();
        }

        @Override
        public boolean alist() {
            return true;
        }

        @Override
        public Map<String, String> userPrivacyConfig() {
            AlraToStrategyConfig instance2 = AlraToStrategyConfig.obtainInstance();
            // When the strategy reports 0, the SDK gets the static extraParams map ("uip" set to
            // "0"); otherwise it keeps the SDK's default privacy config.
            if(instance2.getCsjIp() == 0){
                return AlraToCsjManager.instance.getExtraParams();
            }
            return super.userPrivacyConfig();
        }
    }

    static {
        Map<String, String> map = new HashMap();
        map.put("uip", "0");

        extraParams = map;
    }

    /**
     * Returns null instead of propagating anything TTAdSdk.getAdManager throws.
     */
    public final TTAdManager getSdkConfig() {
        TTAdManager sdkConfig = null;
        try {
            sdkConfig = TTAdSdk.getAdManager();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sdkConfig;
    }

    public final Map<String, String> getExtraParams() {
        return extraParams;
    }

    // 构建个性化广告的 JSON
    public static final String buildPersonalAdsJson() {
        try {
            // For example, when personal ads are allowed the result is
            // [{"name":"personal_ads_type","value":"1"}]; a JSON exception makes the method return
            // null.
            final String value = AppDebug.INSTANCE.getAllowedPersonalAds() ? "1" : "0";
            final JSONArray jarr = new JSONArray();
            final JSONObject jobj = new JSONObject();
            jobj.put("name", "personal_ads_type");
            jobj.put("value", value);
            jarr.put(jobj);
            return jarr.toString();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }

    public static final void initCsjSDK(AdLoadListener callback) {
        // Already started: the listener is answered at once and never queued; anything it throws
        // is swallowed.
        if (sdkState == 1) {
            try {
                if (callback != null) {
                    callback.success();
                }
            } catch (Throwable th) {
            }
        } else {
            // The listener is queued before the in-progress check, so a call made during startup
            // is answered by the running attempt. Null listeners are queued too and skipped when
            // the queue is drained.
            pendingCallbacks.add(callback);
            if (sdkState == 2) {
                return;
            }
            // Marked as starting before any SDK call, so a nested or concurrent call only queues.
            sdkState = 2;
            try {
                AlraToStrategyConfig instance2 = AlraToStrategyConfig.obtainInstance();
                String accountId = instance2.getAccountId("csj");
                AppDebug appDebug = AppDebug.INSTANCE;
                if (appDebug.isDebug()) {
                    Logger.debug("穿山甲SDK初始化启动:" + accountId);
                }
                // appId comes from the strategy's "csj" account, and the data field carries the
                // personal-ads JSON from buildPersonalAdsJson.
                TTAdConfig build = new TTAdConfig.Builder()
                        .appId(accountId)
                        .useTextureView(false)
                        .appName(appDebug.getAppName())
                        .allowShowNotify(true)
                        .debug(appDebug.isDebug())
                        .directDownloadNetworkType(4)
                        .useTextureView(false)
                        .customController(new CsjCustomController())
                        .supportMultiProcess(false)
                        .data(buildPersonalAdsJson())
                        .build();
                TTAdSdk.init(appDebug.getContext(), build);
                // start reports asynchronously, so the queue stays filled until one of these
                // callbacks runs.
                TTAdSdk.start(new TTAdSdk.Callback() {
                    @Override
                    public void fail(int code, String message) {
                        if (AppDebug.INSTANCE.isDebug()) {
                            Logger.error("穿山甲SDK初始化失败 :" + code + "---" + message);
                        }
                        // The result is handed to the main thread instead of being handled on the
                        // SDK's callback thread.
                        MainThreadHolder.getHandler().post(() -> {
                            AlraToCsjManager.onInitFail(this, code, message);
                        });
                    }

                    @Override
                    public void success() {
                        MainThreadHolder.getHandler().post(() -> {
                            AlraToCsjManager.onInitSuccess(this);
                        });
                    }
                });
            } catch (Throwable th2) {
                // A null exception message becomes an empty string, so listeners never receive
                // null here.
                String message = th2.getMessage();
                if (message == null) {
                    message = "";
                }
                if (AppDebug.INSTANCE.isDebug()) {
                    Logger.error("穿山甲SDK初始化异常：" + message);
                }
                // Resetting to 0 lets the next initCsjSDK call try the whole startup again.
                sdkState = 0;
                List<AdLoadListener> drained = new ArrayList<>(pendingCallbacks);
                // Only as many leading entries as were copied are removed, so listeners appended
                // after the copy stay queued.
                pendingCallbacks.subList(0, drained.size()).clear();
                Iterator<AdLoadListener> it = drained.iterator();
                while (it.hasNext()) {
                    // Each listener runs inside its own try, so one listener that throws cannot
                    // stop the rest from being notified.
                    try {
                        AdLoadListener next = it.next();
                        if (next != null) {
                            // -2 marks a local exception during setup, as opposed to an error code
                            // reported by the SDK.
                            next.fail(-2, message);
                        }
                    } catch (Throwable th3) {
                    }
                }
                // The waiters are taken off the queue before the loop, so a callback queued by a
                // retry during the loop stays queued for that retry's result.
            }
        }
    }

    /**
     * Rebuilds a config with only the data field and pushes it to the running SDK, so a changed
     * consent takes effect without restarting.
     */
    public static void updateAllowedPersonalAds() {
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data(buildPersonalAdsJson())
                .build());
        if (AppDebug.INSTANCE.isDebug()) {
            Logger.info("穿山甲更新个性化广告设置：allowedPersonalAds=" + AppDebug.INSTANCE.getAllowedPersonalAds());
        }
    }

    public static void onInitSuccess(TTAdSdk.Callback callback) {
        if (AppDebug.INSTANCE.isDebug()) {
            Logger.info("穿山甲SDK初始化成功");
        }
        // The state is set before listeners run, so a listener that calls initCsjSDK is answered
        // at once instead of being queued.
        sdkState = 1;
        Iterator<AdLoadListener> it = pendingCallbacks.iterator();
        while (it.hasNext()) {
            try {
                AdLoadListener adLoadListener = it.next();
                if (adLoadListener != null) {
                    adLoadListener.success();
                }
            } catch (Throwable th) {
            }
        }
        // The clear happens after the loop because the iterator works on a snapshot of the list.
        pendingCallbacks.clear();
    }

    public static void onInitFail(TTAdSdk.Callback callback, int code, String message) {
        // The failure path works like the exception path in initCsjSDK: the state goes back to 0
        // so a retry is allowed, and only the copied listeners are removed.
        sdkState = 0;
        List<AdLoadListener> drained = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.subList(0, drained.size()).clear();
        Iterator<AdLoadListener> it = drained.iterator();
        while (it.hasNext()) {
            try {
                AdLoadListener adLoadListener = it.next();
                if (adLoadListener != null) {
                    // The SDK's own code and message are passed on unchanged.
                    adLoadListener.fail(code, message);
                }
            } catch (Throwable th) {
            }
        }
    }
}
