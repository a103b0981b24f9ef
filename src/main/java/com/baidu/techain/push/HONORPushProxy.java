/*
 * Registers the app with the Honor push SDK and reports the resulting token to PushMessenger.
 * getInstance returns one lazily created instance. init must run first, since it initializes the
 * SDK client with the application context before requesting the token. A non-empty token is
 * dispatched as an onReceiveRegister callback with channel type 5 and errCode 0. An SDK failure is
 * dispatched the same way, with an empty token and the SDK's error code.
 */
package com.baidu.techain.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.techain.ac.TH;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.dradenor.privacy.PackageManagerAdapter;

import pushcore.PushMessenger;

import pusherror.PushErrorCodes;

import pushlog.PushLogger;

public class HONORPushProxy {

    private void getToken(final Context context) {
        if (TH.sDebug) {
            // The app id is read here only for the debug log.
            PushLogger.log("HONORPush get token appId:" + loadManifestForHonor(context));
        }
        // On success with an empty token, only a debug log is written and no register callback is
        // dispatched.
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    if (TH.sDebug) {
                        PushLogger.log("HONORPush getPushToken connect success");
                    }
                    Intent intent = new Intent();
                    intent.putExtra("type",  5);
                    intent.putExtra("token",  s);
                    intent.putExtra("sdkVersion",  PushMessenger.getSdkVersion(context, 5));
                    intent.putExtra("extra", "");
                    intent.putExtra("errCode",  0);

                    PushMessenger.dispatchCallback(context,  "onReceiveRegister", intent);
                } else {
                    if (TH.sDebug) {
                        PushLogger.log("HONORPush getPushToken connect fail");
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                if (TH.sDebug) {
                    PushLogger.log("HONORPush getPushToken connect onFailure errorString:"  + errorString);
                }
                reportRegisterFail(context, errorCode);
            }
        });
    }

    private String loadManifestForHonor(Context context) {
        try {
            // Reads the com.hihonor.push.app_id meta-data. If the application has no meta-data
            // bundle or the lookup fails, the exception is swallowed and null is returned.
            String potentialAppId = getHostApplicationInfo(context).metaData.getString("com.hihonor.push.app_id");
            if (!TextUtils.isEmpty(potentialAppId)) {
                // A value containing "appid=" loses its first six characters, the length of that
                // prefix, so "appid=12345" becomes "12345".
                return potentialAppId.contains("appid=") ? potentialAppId.substring(6) : potentialAppId;
            }
        } catch (Exception e) {
            int errCode = PushErrorCodes.ERROR_CODE;
        }
        return null;
    }

    public ApplicationInfo getHostApplicationInfo(final Context context) throws PackageManager.NameNotFoundException {
        final PackageManager manager = context.getPackageManager();
        // GET_META_DATA is required; without it metaData is not filled in.
        return PackageManagerAdapter.getApplicationInfo(manager, context.getPackageName(), PackageManager.GET_META_DATA);
    }

    public static HONORPushProxy getInstance() {
        return HONORPushProxy.InstanceHolder.INSTANCE;
    }

    private HONORPushProxy() {
    }

    /**
     * Uses the same keys as a success but with an empty token and no sdkVersion or extra, so
     * receivers tell failure by errCode.
     */
    public void reportRegisterFail(Context context, int errCode) {
        Intent intent = new Intent();
        intent.putExtra("type",  5);
        intent.putExtra("token",  "");
        intent.putExtra("errCode",  errCode);
        PushMessenger.dispatchCallback(context,  "onReceiveRegister", intent);
    }

    public void init(Context context) {
        if (TH.sDebug) {
            PushLogger.log("HONORPush init start");
        }
        HonorPushClient.getInstance().init(context.getApplicationContext(), true);
        getToken(context);
    }

    /**
     * Holder class: INSTANCE is created when getInstance first touches it, and JVM class
     * initialization makes that creation happen once.
     */
    public abstract static class InstanceHolder {

        public static final HONORPushProxy INSTANCE = new HONORPushProxy();
    }
}
