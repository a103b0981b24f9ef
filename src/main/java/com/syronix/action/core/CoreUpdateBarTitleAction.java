/*
 * Sets the host page's bar title from the "title" param when the activity is a WebPageHost.
 */
package com.syronix.action.core;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;

import webhost.WebPageHost;

import org.json.JSONObject;

public class CoreUpdateBarTitleAction extends WebAction {

    private static final String INPUT_TITLE = "title";

    @Override
    public void onAction(Activity activity, JSONObject params, HybridWebView.ReturnCallback callback) {
        // optString gives an empty string for a missing key, so both a missing and an empty title
        // return early and leave the current title as it is.
        String title = params.optString(INPUT_TITLE);
        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (activity instanceof WebPageHost) {
            ((WebPageHost) activity).setBarTitle(title);
        }
    }
}
