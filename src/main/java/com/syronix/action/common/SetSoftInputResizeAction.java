/*
 * On the page's setSoftInputResize request, makes the current window keep the soft keyboard shown
 * and resize its content around it.
 */
package com.syronix.action.common;

import android.app.Activity;
import android.view.WindowManager;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;
import com.dradenor.annotation.FeAction;

import org.json.JSONObject;

/**
 * 设置键盘模式
 */
@FeAction(name = "setSoftInputResize")
public class SetSoftInputResizeAction extends WebAction{
    @Override
    public void onAction(Activity context, JSONObject jsonObject,HybridWebView.ReturnCallback webViewJavaInteractionListener) {
        // The two flags are OR-ed together and replace the window's previous soft input mode; the
        // request JSON is not read.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
