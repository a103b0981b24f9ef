package presenter;

import android.app.Activity;

import com.baidu.homework.common.ui.widget.HybridWebView;

/** Adds a screen's own handling to its hybrid page once the web view exists. */
public class PagePresenter {
    public void attach(Activity activity, HybridWebView webView) {
    }
}
