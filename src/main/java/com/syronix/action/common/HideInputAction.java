/*
 * Closes the soft keyboard when a web page sends hideInput. onAction only delegates to a static
 * helper, which other code can also call with any Activity.
 */
package com.syronix.action.common;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;
import com.dradenor.annotation.FeAction;

import org.json.JSONObject;

/**
 * 隐藏键盘
 */
@FeAction(name = "hideInput")
public class HideInputAction extends WebAction {

    /**
     * Uses the window token of the focused view, or of the decor view when nothing has focus. A
     * null activity does nothing, and flag 0 requests no extra hide options.
     */
    public static void hideInputMethod(Activity activity) {
        if (null != activity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != activity.getCurrentFocus()) {
                imm.hideSoftInputFromWindow(activity
                                .getCurrentFocus().getWindowToken(),
                        0);
            } else {
                // Both checks are needed so that an activity without a window or decor view is
                // skipped instead of throwing.
                if (null != activity.getWindow() &&
                        null != activity.getWindow().getDecorView()) {
                    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().
                                    getWindowToken(),
                            0);
                }
            }
        }
    }

    @Override
    public void onAction(Activity context, JSONObject jsonObject,HybridWebView.ReturnCallback webViewJavaInteractionListener) {
        hideInputMethod(context);
    }
}
