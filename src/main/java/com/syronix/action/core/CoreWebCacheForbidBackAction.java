/*
 * Hands the page's callback to a WebPageHost as its back interceptor and sets whether system back
 * is forbidden, from the boolean forbidBack param.
 */
package com.syronix.action.core;

import android.app.Activity;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;

import webhost.WebPageHost;

import org.json.JSONException;
import org.json.JSONObject;

// 关闭安卓系统返回功能，返回逻辑交由h5页面处理
public class CoreWebCacheForbidBackAction extends WebAction {

    @Override
    public void onAction(Activity activity, JSONObject params, HybridWebView.ReturnCallback callback) throws JSONException {
        if (activity != null && activity instanceof WebPageHost) {
            WebPageHost webPageHost = (WebPageHost)activity;
            // A missing forbidBack defaults to false, so the call re-enables back instead of
            // leaving it unchanged.
            boolean forbidBack = params.optBoolean("forbidBack", false);
            // The interceptor is set on every call, even when forbidBack is false, and always
            // before the flag changes.
            webPageHost.setBackInterceptor(callback);
            webPageHost.setForbidBack(forbidBack);
        }
    }
}
