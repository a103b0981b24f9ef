/*
 * Handles the page's dial request by reading a phone field, stripping it to digits and opening the
 * system dialer prefilled with it, without placing the call.
 */
package com.syronix.action.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;
import com.dradenor.annotation.FeAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开拨号键盘
 */
@FeAction(name = "dial")
public class DialAction extends WebAction{
    @Override
    public void onAction(Activity context, JSONObject jsonObject,HybridWebView.ReturnCallback webViewJavaInteractionListener) throws JSONException {
        String phone = jsonObject.optString("phone");
        if(TextUtils.isEmpty(phone)){
            return;
        }
        // Removes every non-digit, so "010-1234 5678" becomes "01012345678"; a leading plus sign
        // is dropped too.
        phone = phone.replaceAll("[^\\d]","");
        // Launch failures are swallowed, and the callback is never invoked in any case.
        try{
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }catch (Exception e){

        }
    }
}
