package com.hihonor.push.sdk;

import android.content.Context;

/**
 * Stand-in for the phone maker's push client. No push service can be reached here, so a token
 * request always fails with {@link #ERROR_SERVICE_UNAVAILABLE}.
 */
public class HonorPushClient {
    public static final int ERROR_SERVICE_UNAVAILABLE = 8001;
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitToken) {
        this.context = context;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        callback.onFailure(ERROR_SERVICE_UNAVAILABLE, context == null ? "push client not initialised" : "push service unavailable");
    }
}
