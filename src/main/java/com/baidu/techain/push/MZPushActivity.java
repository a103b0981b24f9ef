/*
 * Handles a notification tap for channel type 2 whose details arrive as intent extras rather than
 * a URI. It parses the action extra as a JSON object and wraps it with msg_id, msg_type and id
 * into one JSON string. It then dispatches that string as an onNotificationClicked callback and
 * finishes.
 */
package com.baidu.techain.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.techain.ac.TH;

import pushcore.PushMessenger;

import pushlog.PushLogger;

import org.json.JSONObject;

public class MZPushActivity extends Activity {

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
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            String action = intent.getStringExtra("action");
            String msgType = intent.getStringExtra("msg_type");
            String id = intent.getStringExtra("id");
            String msg_id = intent.getStringExtra("msg_id");
            JSONObject monitorJson = new JSONObject();
            // action must be JSON object text. A missing or malformed value throws here, the
            // exception is swallowed, and nothing is dispatched.
            JSONObject actionJson = new JSONObject(action);
            monitorJson.put("action", actionJson);
            // org.json drops a key whose value is null, so missing extras are simply absent from
            // the content.
            monitorJson.put("msg_id", msg_id);
            monitorJson.put("msg_type", msgType);
            monitorJson.put("id", id);
            String content = monitorJson.toString();
            if (!TextUtils.isEmpty(content)) {
                if (TH.sDebug) {
                    PushLogger.log("MZPushActivity onNotificationClicked");
                }
                Intent mzIntent = new Intent();
                mzIntent.putExtra("type", 2);
                mzIntent.putExtra("content", content);
                PushMessenger.dispatchCallback(getApplicationContext(), "onNotificationClicked", mzIntent);
            }
        } catch (Throwable throwable) {

        }
        // Reached on success and after a swallowed exception.
        finish();
    }
}
