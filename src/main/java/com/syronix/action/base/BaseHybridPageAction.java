/*
 * Runs web page actions against a host that implements HybridPage. Each onAction overload checks
 * whether the Activity or Fragment it receives is a HybridPage, casts it and hands it to the
 * abstract action method. If the host is not a HybridPage, the request is silently dropped.
 */
package com.syronix.action.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.baidu.homework.common.ui.widget.HybridWebView;

import hybrid.HybridPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供H5页面接口操作（Activity/Fragment）
 */
public abstract class BaseHybridPageAction extends HybridWebAction {


    /**
     * Subclasses do the real work here, and the page argument is always the already-cast host.
     */
    public abstract void action(HybridPage pageInterface, JSONObject object, HybridWebView.ReturnCallback webViewJavaInteractionListener) throws JSONException;

    @Override
    public void onAction(Activity context, JSONObject object, HybridWebView.ReturnCallback webViewJavaInteractionListener) throws JSONException {
        if (!(context instanceof HybridPage)) {
            return;
        }
        action((HybridPage) context, object, webViewJavaInteractionListener);
    }

    /**
     * Fragment variant: the activity argument is ignored, and only the fragment is checked and
     * passed on.
     */
    public void onAction(Fragment fragment, Activity activity, JSONObject object, HybridWebView.ReturnCallback webViewJavaInteractionListener) throws JSONException {
        if (!(fragment instanceof HybridPage)) {
            return;
        }
        action((HybridPage) fragment, object, webViewJavaInteractionListener);
    }
}
