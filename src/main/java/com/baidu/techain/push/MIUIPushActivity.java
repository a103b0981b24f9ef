/*
 * Handles a notification tap for channel type 1. After the same package-version check as the other
 * push activities, it takes the text after the xiaomi_param marker in the launch URI and
 * dispatches it as an onNotificationClicked callback. It then finishes without showing UI.
 */
package com.baidu.techain.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.techain.ac.TH;

import pushcore.PushMessenger;

import pushlog.PushLogger;

public class MIUIPushActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String[] pkgVersionInfo = PushMessenger.getPkgVersionInfo(this);
            if (!TextUtils.isEmpty(pkgVersionInfo[0])) {
                if (!PushMessenger.isPkgVersionAllowed(this, pkgVersionInfo)) {
                    finish();
                    return;
                }
            }
            Intent in = getIntent();
            if (in == null) {
                finish();
                return;
            }
            Uri data = in.getData();
            if (data == null) {
                finish();
                return;
            }
            String dataStr = data.toString();
            if (dataStr.contains("xiaomi_param")) {
                // Skips the 12-character marker and one separator, so "...xiaomi_param=xyz" yields
                // "xyz". If nothing follows the marker, the activity just finishes.
                dataStr = dataStr.substring(dataStr.indexOf("xiaomi_param") + "xiaomi_param".length() + 1);
                if (TextUtils.isEmpty(dataStr)) {
                    finish();
                    return;
                }
                if (TH.sDebug) {
                    PushLogger.log("MIUIPushActivity onNotificationClicked");
                }
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.putExtra("content", dataStr);
                PushMessenger.dispatchCallback(getApplicationContext(), "onNotificationClicked", intent);
            }
        } catch (Throwable th) {

        }
        // Reached on success, when no marker is found, and after a swallowed exception.
        finish();
    }
}
