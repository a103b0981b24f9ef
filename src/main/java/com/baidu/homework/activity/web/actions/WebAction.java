package com.baidu.homework.activity.web.actions;

import android.app.Activity;

import com.baidu.homework.common.ui.widget.HybridWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action a page can call through the bridge: it gets the hosting activity, the page's
 * parameters and the callback that answers the page.
 */
public abstract class WebAction {
    /**
     * May throw JSONException when a parameter the action reads is missing or of the wrong type.
     */
    public abstract void onAction(Activity activity, JSONObject params, HybridWebView.ReturnCallback callback) throws JSONException;
}
