/*
 * Bridge action that switches both swipe-back and the swipe gesture on or off for a WebPageHost
 * activity, using the page's boolean "enabled" param. No result is sent through the callback.
 */
package com.syronix.action.core;

import android.app.Activity;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;

import webhost.WebPageHost;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreSwapBackAction extends WebAction {

    private static final String ACTION_PARAM_ENABLED = "enabled";

    @Override
    public void onAction(Activity activity, JSONObject params, HybridWebView.ReturnCallback callback)
            throws JSONException {
        if (!(activity instanceof WebPageHost)) {
            return;
        }

        // A missing key leaves both settings unchanged. A value that is neither a boolean nor a
        // true/false string makes getBoolean throw JSONException to the caller.
        if (!params.has(ACTION_PARAM_ENABLED)) {
            return;
        }
        boolean enabled = params.getBoolean(ACTION_PARAM_ENABLED);
        WebPageHost baseHybridWebReaderActivity = (WebPageHost) activity;
        // Both setters get the same value, so the two features always end up in the same state.
        baseHybridWebReaderActivity.setSwipeBackEnabled(enabled);
        baseHybridWebReaderActivity.setSwipeGestureEnabled(enabled);
    }

}
