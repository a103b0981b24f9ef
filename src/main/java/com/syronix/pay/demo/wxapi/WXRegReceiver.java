/*
 * Broadcast receiver that ignores the intent's contents and, on each broadcast it receives,
 * registers the app with the WeChat open SDK using PayConfig's app id.
 */
package com.syronix.pay.demo.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import payconfig.PayConfig;

public class WXRegReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // 将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // The id is read from PayConfig on every broadcast rather than stored here.
        api.registerApp(PayConfig.getWxAppId());
    }
}
