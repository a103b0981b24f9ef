// Stand-in for the Baidu ad-network SDK (com.baidu.mobads), which can't be had: only the members the
// app's adapters call. Its ads are the ones a test puts in (BaiduNativeManager.serve), one per position.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public final class BDAdConfig {
    private static boolean started;
    private final String appsid;

    private BDAdConfig(String appsid) {
        this.appsid = appsid;
    }

    public void init() {
        started = appsid != null && !appsid.isEmpty();
    }

    static boolean isStarted() {
        return started;
    }

    public static final class Builder {
        private String appsid;

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(appsid);
        }
    }
}
