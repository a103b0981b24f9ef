/*
 * Opens a URL sent by a web page in an external browser. onAction reads the url field, and
 * startWap validates the scheme and launches the view intent.
 */
package com.syronix.action.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;
import com.dradenor.annotation.FeAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开系统浏览器
 */
@FeAction(name = "openBrowser")
public class OpenBrowserWebAction extends WebAction {

    private static final String URL = "url";

    /**
     * Returns true only when the URI scheme is http or https in any letter case and the activity
     * starts. Other schemes such as tel return false, and so does any exception, for example when
     * no browser is found.
     */
    public static boolean startWap(String paramString, Activity act) {
        try {
            Uri uri = Uri.parse(paramString);
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            act.startActivity(intent);
            return true;
        } catch (Exception localException) {
        }
        return false;
    }

    @Override
    public void onAction(Activity context, JSONObject jsonObject,HybridWebView.ReturnCallback webViewJavaInteractionListener) throws JSONException {
        // getString throws JSONException when url is missing, so that case fails before startWap
        // runs; the boolean result is discarded.
        startWap(jsonObject.getString(URL), context);
    }
}
