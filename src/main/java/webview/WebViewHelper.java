package webview;

import com.baidu.homework.common.ui.widget.HybridWebView;

/** Sets up a hybrid web view for a screen. */
public final class WebViewHelper {
    /**
     * Only static helpers; never instantiated.
     */
    private WebViewHelper() {
    }

    /** Sets the view's cache mode (a {@code WebSettings.LOAD_*} value). */
    public static void initWebView(HybridWebView webView, int cacheMode) {
        webView.getSettings().setCacheMode(cacheMode);
    }
}
