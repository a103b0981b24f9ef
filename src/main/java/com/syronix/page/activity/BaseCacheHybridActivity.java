/*
 * Hosts one hybrid page. onCreate reads the serialized params from the intent, falling back to
 * empty ones, builds the layout and the web view, lets an optional presenter attach, and only then
 * loads the URL. Subclasses shape the screen through the protected hooks, which onCreate calls in
 * this order: isTransparentBackground, isFullScreenMode, isSwipeBackEnabled, createWebView,
 * createPresenter. Page actions reach the screen through the WebPageHost setters, whose flags
 * decide how back is handled and whether swipe back is on. Activity results and destruction are
 * passed on to the web view.
 */
package com.syronix.page.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.homework.common.ui.widget.HybridWebView;
import com.lantatec.yzune.wakeupschedule.R;
import com.syronix.common.web.WebView;
import com.syronix.page.model.BaseHybridParamsInfo;
import com.syronix.widget.CacheHybridWebView;

import presenter.PagePresenter;
import presenter.PresenterProvider;

/**
 * A screen that shows one hybrid page: a title bar, a progress bar and the web view, opened on the
 * URL it was started with. It is the {@link webhost.WebPageHost} of the page's core actions, and
 * hands activity results to the web view.
 */
public class BaseCacheHybridActivity extends AppCompatActivity implements webhost.WebPageHost {
    /**
     * The intent extra key under which Builder stores the params and onCreate reads them back.
     */
    public static final String EXTRA_PARAMS = "hybrid_params_info";

    private BaseHybridParamsInfo hybridParamsInfo;
    private View containerView;
    private TextView titleView;
    private ProgressBar progressBar;
    private CacheHybridWebView webView;
    private boolean swipeBackEnabled;
    private boolean swipeGestureEnabled;
    private boolean finishPage;
    private boolean forbidBack;
    /**
     * Told of back presses while forbidBack is set, in place of any navigation.
     */
    private HybridWebView.ReturnCallback backInterceptor;

    /** Builds the intent that opens a hybrid screen on a URL. */
    public static class Builder {
        private final Context context;
        private final Class<?> activityClass;
        /**
         * Starts empty, so setUrl works without setParamsInfo; setParamsInfo replaces the whole
         * object, so calling it after setUrl drops that URL.
         */
        private BaseHybridParamsInfo paramsInfo = new BaseHybridParamsInfo();

        public Builder(Context context, Class<?> activityClass) {
            this.context = context;
            this.activityClass = activityClass;
        }

        public Builder setUrl(String url) {
            paramsInfo.inputUrl = url;
            return this;
        }

        public Builder setParamsInfo(BaseHybridParamsInfo info) {
            paramsInfo = info;
            return this;
        }

        public Intent build() {
            return new Intent(context, activityClass).putExtra(EXTRA_PARAMS, paramsInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hybridParamsInfo = (BaseHybridParamsInfo) getIntent().getSerializableExtra(EXTRA_PARAMS);
        // A screen started without the extra still opens, but no URL is loaded.
        if (hybridParamsInfo == null) {
            hybridParamsInfo = new BaseHybridParamsInfo();
        }
        if (isTransparentBackground()) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.activity_core_hybrid);
        containerView = findViewById(R.id.core_hybrid_root_view);
        titleView = findViewById(R.id.core_hybrid_title);
        progressBar = findViewById(R.id.core_hybrid_progress);
        // The title bar is hidden in full-screen mode, though setBarTitle still writes into it.
        titleView.setVisibility(isFullScreenMode() ? View.GONE : View.VISIBLE);
        swipeBackEnabled = isSwipeBackEnabled();
        // Both swipe flags start from the hook; isSwipeBackOn needs both to be true, so the page
        // can turn either one off.
        swipeGestureEnabled = swipeBackEnabled;
        // Must come after setContentView and the containerView lookup, because createWebView adds
        // the view into that layout.
        webView = createWebView();
        // Only hides the progress bar when a page finishes; this class never shows it, so showing
        // it is left to callers of setProgressVisible.
        webView.setPageStatusListener(new HybridWebView.PageStatusAdapter() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressVisible(false);
            }
        });
        // A null provider or a null presenter just skips attaching; the presenter attaches before
        // the first URL load.
        PresenterProvider provider = createPresenter();
        if (provider != null) {
            PagePresenter presenter = provider.createPagePresenter();
            if (presenter != null) {
                presenter.attach(this, webView);
            }
        }
        if (hybridParamsInfo.inputUrl != null) {
            webView.loadUrl(hybridParamsInfo.inputUrl);
        }
    }

    /** Creates the web view and adds it to the content layout. */
    protected CacheHybridWebView createWebView() {
        // Takes the X5 flag from the params and fills the content layout in both directions.
        CacheHybridWebView view = new CacheHybridWebView(this, hybridParamsInfo.isX5Kit);
        RelativeLayout parent = containerView.findViewById(R.id.core_hybrid_content_layout);
        parent.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** The presenter provider of this screen, or null for none. */
    protected PresenterProvider createPresenter() {
        return null;
    }

    /** Whether the page fills the screen without the title bar. */
    protected boolean isFullScreenMode() {
        return false;
    }

    protected boolean isTransparentBackground() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public BaseHybridParamsInfo getHybridParamsInfo() {
        return hybridParamsInfo;
    }

    public View getContainerView() {
        return containerView;
    }

    public CacheHybridWebView getWebView() {
        return webView;
    }

    public CharSequence getBarTitle() {
        return titleView.getText();
    }

    /**
     * Swipe back is on only when both the hook-given state and the page's gesture flag allow it.
     */
    public boolean isSwipeBackOn() {
        return swipeBackEnabled && swipeGestureEnabled;
    }

    @Override
    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    @Override
    public void setSwipeGestureEnabled(boolean enabled) {
        swipeGestureEnabled = enabled;
    }

    @Override
    public void setBarTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setFinishPage(boolean finishPage) {
        this.finishPage = finishPage;
    }

    @Override
    public void setBackInterceptor(HybridWebView.ReturnCallback interceptor) {
        backInterceptor = interceptor;
    }

    @Override
    public void setForbidBack(boolean forbidBack) {
        this.forbidBack = forbidBack;
    }

    /**
     * Back goes to the page when it forbade back (its interceptor is told), else back in the
     * page's history unless the page asked to finish, else closes the screen.
     */
    @Override
    public void onBackPressed() {
        // A page that forbids back and has an interceptor gets the JSON back action, and nothing
        // else happens; forbidBack without an interceptor falls through to normal handling.
        if (forbidBack && backInterceptor != null) {
            backInterceptor.call("{\"action\":\"back\"}");
            return;
        }
        // finishPage skips the page history, so back closes the screen even when the page could
        // still go back.
        if (!finishPage && webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling, so the web view sees every result this screen
        // receives.
        if (webView != null) {
            webView.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
