package webhost;

import com.baidu.homework.common.ui.widget.HybridWebView;

/** A screen that hosts a hybrid page and lets the page's core actions set its bar, back and swipe. */
public interface WebPageHost {
    void setSwipeBackEnabled(boolean enabled);

    void setSwipeGestureEnabled(boolean enabled);

    void setBarTitle(String title);

    void setFinishPage(boolean finishPage);

    /**
     * The page's hook on back, given as the hybrid view's return callback.
     */
    void setBackInterceptor(HybridWebView.ReturnCallback interceptor);

    void setForbidBack(boolean forbidBack);
}
