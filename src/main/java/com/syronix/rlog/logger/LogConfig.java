/*
 * Holds the log reporting settings, built through Builder, which takes both values up front. build
 * copies them into final fields, so a LogConfig never changes once created.
 */
package com.syronix.rlog.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** The log reporting environment: the app context and the app it reports for. */
public final class LogConfig {
    public final Context context;
    public final ApplicationInfo appInfo;

    private LogConfig(Builder b) {
        context = b.context;
        appInfo = b.appInfo;
    }

    public static final class Builder {
        private final Context context;
        private final ApplicationInfo appInfo;

        public Builder(Context context, ApplicationInfo appInfo) {
            this.context = context;
            this.appInfo = appInfo;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
