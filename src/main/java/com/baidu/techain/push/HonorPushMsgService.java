/*
 * Receives Honor push SDK callbacks as a service. Data messages are repacked as JSON with data,
 * type, version and msgId, then forwarded to PushMessenger.sendEvent under event type 12. New
 * tokens are dispatched as onReceiveRegister callbacks with channel type 5, using the same keys as
 * the success path of HONORPushProxy, so a refreshed token reaches the same receivers as the first
 * one.
 */
package com.baidu.techain.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.techain.ac.TH;
import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

import pushcore.PushMessenger;

import pusherror.PushErrorCodes;

import pushlog.PushLogger;

import org.json.JSONObject;

public class HonorPushMsgService extends HonorMessageService {

    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
        super.onMessageReceived(msg);

        // Runs after super. A failure while packing or sending is swallowed, so one bad message
        // does not propagate out of the service.
        try {
            JSONObject json = new JSONObject();
            String data = msg.getData();
            int type = msg.getType();
            int version = msg.getVersion();
            long msgId = msg.getMsgId();
            json.put("data", data);
            json.put("type", type);
            json.put("version", version);
            json.put("msgId", msgId);
            Bundle bundle = new Bundle();
            bundle.putInt("event_type", 12);
            bundle.putString("msg", json.toString());
            PushMessenger.sendEvent(this, bundle);
        } catch (Throwable t) {
            int errCode = PushErrorCodes.ERROR_CODE;
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if (TH.sDebug) {
            PushLogger.log("HonorPushMsgService onNewToken");
        }

        // Empty or null tokens are not dispatched; only a debug log notes them.
        if (!TextUtils.isEmpty(token)) {
            if (TH.sDebug) {
                PushLogger.log("HonorPushMsgService onNewToken success");
            }

            Intent intent = new Intent();
            intent.putExtra("type",  5);
            intent.putExtra("sdkVersion",  PushMessenger.getSdkVersion(this, 5));
            intent.putExtra("token",  token);
            intent.putExtra("extra", "");
            intent.putExtra("errCode",  0);
            PushMessenger.dispatchCallback(this,  "onReceiveRegister", intent);
        } else if (TH.sDebug) {
            PushLogger.log("HonorPushMsgService onNewToken is null");
        }

    }
}
