/*
 * Handles the web page action named "docRenderFinish" by its annotation. When it runs, it only
 * writes an info line to its log and never uses the callback, so the page gets no reply.
 */
package com.dradenor.doc_common.action;

import logging.Logger;

import android.app.Activity;

import androidx.compose.runtime.internal.StabilityInferred;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;
import com.dradenor.annotation.FeAction;

import org.json.JSONObject;

@FeAction(name = "docRenderFinish")
@StabilityInferred(parameters = 0)
public final class DocRenderFinish extends WebAction {
    public static final int $stable = 8;
    /**
     * One logger per instance, tagged with the class name; this action only ever writes to it.
     */
    private final Logger log = Logger.getLogger("DocRenderFinish");

    @Override
    public void onAction(Activity activity, JSONObject jSONObject, HybridWebView.ReturnCallback callback) {
        log.info("onAction 渲染完成");
    }
}
