/*
 * Handles a tap on an Honor push notification. It checks the package version, takes the text after
 * the honor_param marker in the launch URI, and dispatches it as an onNotificationClicked callback
 * with channel type 5. The activity always finishes itself without showing UI.
 */
package com.baidu.techain.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.techain.ac.TH;

import pushcore.PushMessenger;

import pusherror.PushErrorCodes;

import pushlog.PushLogger;

public class HonorPushActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            String[] pkgVersionInfo = PushMessenger.getPkgVersionInfo(this);
            // The version check applies only when the first entry of the version info is
            // non-empty; a disallowed version finishes without dispatching.
            if (!TextUtils.isEmpty(pkgVersionInfo[0]) && !PushMessenger.isPkgVersionAllowed(this, pkgVersionInfo)) {
                this.finish();
                return;
            }

            Intent intent = this.getIntent();
            if (intent == null) {
                this.finish();
                return;
            }

            Uri data = intent.getData();
            if (data == null) {
                this.finish();
                return;
            }

            String dataStr = data.toString();
            if (dataStr.contains("honor_param")) {
                // Skips the 11-character marker plus one separator, so "...honor_param=abc" yields
                // "abc". A URI without the marker dispatches nothing.
                dataStr = dataStr.substring(dataStr.indexOf("honor_param") + 12);
                if (TextUtils.isEmpty(dataStr)) {
                    this.finish();
                    return;
                }

                if (TH.sDebug) {
                    PushLogger.log("HonorPushActivity onNotificationClicked");
                }

                Intent clickIntent = new Intent();
                clickIntent.putExtra("type", 5);
                clickIntent.putExtra("content", dataStr);
                PushMessenger.dispatchCallback(this.getApplicationContext(), "onNotificationClicked", clickIntent);
            }
        } catch (Throwable t) {
            // Any failure is swallowed so the activity still reaches finish below.
            int errCode = PushErrorCodes.ERROR_CODE;
        }

        this.finish();
    }
}
