/*
 * Web action that ignores the activity and params and always answers {"callResult": false} when a
 * result handler is given.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils;

import android.app.Activity;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAction extends WebAction {
    @Override
    public void onAction(Activity activity, JSONObject params, HybridWebView.ReturnCallback actionResultHandler) throws JSONException {
        // 返回错误状态
        if (actionResultHandler != null) {
            // When the handler is null, nothing is sent and the method returns quietly; a
            // JSONException from put would be passed on through the throws clause.
            actionResultHandler.call(new JSONObject().put("callResult", false));
        }
    }
}
