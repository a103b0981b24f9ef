/*
 * Receives WeChat SDK callbacks for payment. On creation and on each new intent, it passes the
 * intent to an IWXAPI instance, which calls back onReq or onResp on this activity. A pay response
 * goes to the shared PayResultHandler only while AppConfig reports WeChat pay enabled, and the
 * activity finishes after any pay response either way.
 */
package com.lantatec.yzune.wakeupschedule.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.homework.activity.base.ZybBaseActivity;
import com.lantatec.yzune.wakeupschedule.chooser.utils.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pay.AppConfig;
import pay.PayResultHandler;

public class WXPayEntryActivity extends ZybBaseActivity implements IWXAPIEventHandler {
    /**
     * Set in onCreate; onNewIntent depends on it being non-null by then.
     */
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this newer one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged, with no further action.
        LogUtils.d("WXPayEntryActivity", "openId:" + req.openId + "\n" +
                "transaction:" + req.transaction);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (AppConfig.isWxPayEnabled())
                PayResultHandler.getInstance().handleResult(resp);
            finish();
        }
    }
}
