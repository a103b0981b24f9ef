package com.alrato.csj;

import com.bytedance.sdk.openadsdk.Oooo000_2;
import com.bytedance.sdk.openadsdk.Oooo0_2;
import com.bytedance.sdk.openadsdk.o00O0O_2;
import com.bytedance.sdk.openadsdk.o00Ooo_2;
import com.bytedance.sdk.openadsdk.o0OOO0o_2;
import com.homework.alrato.strategy.AlraToStrategyConfig;
import com.homework.alrato.util.AdLoadListener;
import com.homework.alrato.util.AdTrackLog;
import com.homework.alrato.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.ResultKt;
import kotlin.Result;
import kotlin.Unit;

import debug.AppDebug;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the CSJ SDK init state and the listeners waiting on it. sdkState is 0 when not started or
 * after a failure, 2 while init is running, and 1 once it has succeeded.
 */
public final class AlraToCsjManager {
    public static final AlraToCsjManager instance = new AlraToCsjManager();
    public static final List<AdLoadListener> pendingCallbacks = new CopyOnWriteArrayList();
    public static final Map<String, String> extraParams;
    public static volatile int sdkState;

    public static final class CsjCustomController extends o0OOO0o_2{
        @Override
        public boolean OooO() {
            return false;
        }

        @Override
        public boolean OooO00o() {
            return false;
        }

        @Override
        public String OooO0O0() {
            return AppDebug.INSTANCE.getDeviceId();
        }

        @Override
        public String OooO0OO() {
            return null;
        }

        @Override
        public String OooO0Oo() {
            AppDebug appDebug = AppDebug.INSTANCE;
            return appDebug.getDeviceInfo().getOaid();
        }

        @Override
        public String OooO0o0() {
            return null;
        }

        @Override
        public Oooo000_2 OooO0oO() {
            return null;
        }

        @Override
        public boolean OooO0oo() {
            return true;
        }

        @Override
        public boolean OooOO0O() {
            return false;
        }

        @Override
        public boolean OooOO0o() {
            return false;
        }

        @Override
        public boolean OooOOO() {
            return AppDebug.INSTANCE.isDeviceInfoAllowed();
        }

        @Override
        public boolean OooOOO0() {
            return true;
        }

        @Override
        public Map<String, String> OooOOOO() {
            AlraToStrategyConfig instance2 = AlraToStrategyConfig.Companion.getInstance();
            // The extra map with uip=0 is supplied only when the strategy's CSJ ip value is 0.
            // Otherwise the parent class default is used.
            if(instance2.getCsjIp() == 0){
                return AlraToCsjManager.instance.getExtraParams();
            }
            return super.OooOOOO();
        }
    }

    static {
        // This map is shared and mutable, and getExtraParams returns the same instance.
        Map<String, String> map = new HashMap();
        map.put("uip", "0");

        extraParams = map;
    }

    /**
     * Returns null if the SDK call throws, so callers must handle null.
     */
    public final o00O0O_2 getSdkConfig() {
        o00O0O_2 sdkConfig = null;
        try {
            sdkConfig = o00Ooo_2.OooO00o();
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
        // Once init has succeeded, the callback runs at once on the caller's thread and is never
        // queued. A null callback is skipped.
        if (sdkState == 1) {
            try {
                Result.Companion companion = Result.Companion;
                Unit unit = null;
                if (callback != null) {
                    callback.success();
                    unit = Unit.INSTANCE;
                }
                Result.constructor_impl(unit);
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                Result.constructor_impl(ResultKt.createFailure(th));
            }
        } else {
            // The callback is queued before the state check, so a call made while init is already
            // running (state 2) still gets notified when init ends. Null entries are allowed and
            // skipped when notified.
            pendingCallbacks.add(callback);
            // The check and the set below are not atomic. Two threads that both see state 0 could
            // both start init.
            if (sdkState == 2) {
                return;
            }
            // The state is set to 2 before any SDK call, so calls made during init only queue
            // their callback and never start a second init.
            sdkState = 2;
            try {
                AlraToStrategyConfig instance2 = AlraToStrategyConfig.Companion.getInstance();
                String accountId = instance2.getAccountId("csj");
                AppDebug appDebug = AppDebug.INSTANCE;
                if (appDebug.isDebug()) {
                    Logger.debug("穿山甲SDK初始化启动:" + accountId);
                }
                Oooo0_2 build = new Oooo0_2.OooO0O0_2()
                        .OooO0O0(accountId)
                        .OooO(false)
                        .OooO0OO(appDebug.getAppName())
                        .OooO00o(true)
                        .OooO0oO(appDebug.isDebug())
                        .OooO0oo(4)
                        .OooO(false)
                        .OooO0o0(new CsjCustomController())
                        .OooOO0(false)
                        .OooO0o(buildPersonalAdsJson())
                        .OooO0Oo();
                o00Ooo_2.OooO0Oo(appDebug.getContext(), build);
                o00Ooo_2.OooO0oo(new o00Ooo_2.OooO00o_2() {
                    @Override
                    public void OooO00o(int i, String str) {
                        if (AppDebug.INSTANCE.isDebug()) {
                            Logger.error("穿山甲SDK初始化失败 :" + i + "---" + str);
                        }
                        // The result is handed to AdTrackLog.post instead of being handled on the
                        // SDK's callback thread.
                        AdTrackLog.post(() -> {
                            AlraToCsjManager.onInitFail(this, i, str);
                        });
                    }

                    @Override
                    public void success() {
                        AdTrackLog.post(() -> {
                            AlraToCsjManager.onInitSuccess(this);
                        });
                    }
                });
            } catch (Throwable th2) {
                String message = th2.getMessage();
                if (message == null) {
                    message = "";
                }
                if (AppDebug.INSTANCE.isDebug()) {
                    Logger.error("穿山甲SDK初始化异常：" + message);
                }
                // A synchronous throw goes back to state 0, so the next initCsjSDK call starts
                // over. Waiters get code -2 and the message, or "" when the message is null.
                sdkState = 0;
                Iterator<AdLoadListener> it = pendingCallbacks.iterator();
                while (it.hasNext()) {
                    // Each listener runs inside its own try, so one listener that throws cannot
                    // stop the rest from being notified. The wrapped result is thrown away.
                    try {
                        Result.Companion companion3 = Result.Companion;
                        AdLoadListener next = it.next();
                        Unit unit = null;
                        if (next != null) {
                            AdLoadListener adLoadListener2 = next;
                            adLoadListener2.fail(-2, message);
                            unit = Unit.INSTANCE;
                        }
                        Result.constructor_impl(unit);
                    } catch (Throwable th3) {
                        Result.Companion companion4 = Result.Companion;
                        Result.constructor_impl(ResultKt.createFailure(th3));
                    }
                }
                // The queue is cleared only after the loop. A callback added during the loop is
                // dropped without being notified, because the iterator reads a snapshot.
                pendingCallbacks.clear();
            }
        }
    }

    /**
     * Pushes only the personal-ads setting to the running SDK. This runs regardless of sdkState.
     */
    public static void updateAllowedPersonalAds() {
        o00Ooo_2.OooO(new Oooo0_2.OooO0O0_2()
                .OooO0o(buildPersonalAdsJson())
                .OooO0Oo());
        if (AppDebug.INSTANCE.isDebug()) {
            Logger.info("穿山甲更新个性化广告设置：allowedPersonalAds=" + AppDebug.INSTANCE.getAllowedPersonalAds());
        }
    }

    public static void onInitSuccess(o00Ooo_2.OooO00o_2 callback) {
        if (AppDebug.INSTANCE.isDebug()) {
            Logger.info("穿山甲SDK初始化成功");
        }
        // The state is set to 1 before the drain, so a concurrent initCsjSDK calls success()
        // directly and does not queue.
        sdkState = 1;
        Iterator it = pendingCallbacks.iterator();
        while (it.hasNext()) {
            try {
                Result.Companion companion = Result.Companion;
                AdLoadListener adLoadListener = (AdLoadListener) it.next();
                Unit unit = null;
                if (adLoadListener != null) {
                    AdLoadListener adLoadListener2 = adLoadListener;
                    adLoadListener2.success();
                    unit = Unit.INSTANCE;
                }
                Result.constructor_impl(unit);
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                Result.constructor_impl(ResultKt.createFailure(th));
            }
        }
        pendingCallbacks.clear();
    }

    public static void onInitFail(o00Ooo_2.OooO00o_2 callback, int i, String str) {
        // Back to 0, so a later initCsjSDK retries init from scratch.
        sdkState = 0;
        Iterator it = pendingCallbacks.iterator();
        while (it.hasNext()) {
            try {
                Result.Companion companion = Result.Companion;
                AdLoadListener adLoadListener = (AdLoadListener) it.next();
                Unit unit = null;
                if (adLoadListener != null) {
                    AdLoadListener adLoadListener2 = adLoadListener;
                    adLoadListener2.fail(i, str);
                    unit = Unit.INSTANCE;
                }
                Result.constructor_impl(unit);
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                Result.constructor_impl(ResultKt.createFailure(th));
            }
        }
        pendingCallbacks.clear();
    }
}
