/*
 * Forwards the page's finishPage flag to a WebPageHost activity. Other activities are ignored.
 */
package com.syronix.action.core;

import android.app.Activity;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;

import webhost.WebPageHost;

import org.json.JSONException;
import org.json.JSONObject;

// 将页面传入的finishPage标记（1为true）交给宿主页面
public class CoreWebCacheFinishPageAction extends WebAction {
    @Override
    public void onAction(Activity activity, JSONObject params, HybridWebView.ReturnCallback callback) throws JSONException {
        // Only a value equal to 1 counts as true. A missing key falls back to 0, so it sets false
        // rather than leaving the flag untouched.
        if (activity instanceof WebPageHost) {
            ((WebPageHost) activity).setFinishPage(params.optInt("finishPage", 0) == 1);
        }
    }
}
