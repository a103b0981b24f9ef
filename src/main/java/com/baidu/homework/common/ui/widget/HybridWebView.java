package com.baidu.homework.common.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.baidu.homework.activity.web.actions.WebAction;
import com.dradenor.activity.result.ActivityResult;
import com.dradenor.activity.result.ActivityResultCallback;
import com.syronix.action.HybridActionManager;
import com.syronix.common.web.RenderProcessGoneDetail;
import com.syronix.common.web.SslError;
import com.syronix.common.web.SslErrorHandler;
import com.syronix.common.web.WebResourceError;
import com.syronix.common.web.WebResourceRequest;
import com.syronix.common.web.WebResourceResponse;
import com.syronix.common.web.WebView;
import com.syronix.common.web.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plugin.PluginCall;

/**
 * A web view with the JS bridge: the page calls {@code ZybHybrid.call(action, params, callback)}
 * (injected after each page load), which reaches {@link JsBridge#call} with the action name, the
 * JSON parameters and a callback id. The action is looked up in this view's own actions, the
 * registered finders and the plugin actions ({@link HybridActionManager}) and run on the main
 * thread; what it answers through its {@link ReturnCallback} goes back to the page's callback.
 */
public class HybridWebView extends WebView {
    public static final int REQUEST_CODE_OPENFILECHOOSER = 0x1a01;
    /** The name the native bridge object has in the page. */
    public static final String JS_INTERFACE_NAME = "__ZybNative";
    private static final int FIRST_PLUGIN_REQUEST_CODE = 0x1b00;
    /** Where the app's own pages are: they ship with it, under its assets. */
    protected static final String APP_PAGE_ROOT = "file:///android_asset/";

    /** Answers the page for one call. */
    public interface ReturnCallback {
        void call(String json);

        default void call(JSONObject json) {
            call(json == null ? "{}" : json.toString());
        }

        /** The view the call came from, or null once it is gone. */
        default HybridWebView getWebView() {
            return null;
        }
    }

    /** Receives every call of the page in place of the default dispatch. */
    public interface ActionListener {
        void onAction(String action, JSONObject params, ReturnCallback returnCallback);
    }

    /** Page load events; override the ones needed. */
    public static class PageStatusAdapter {
        public void onPageStarted(WebView webView, String url) {
        }

        public void onPageFinished(WebView webView, String url) {
        }

        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        }
    }

    /** Opens a file chooser for an {@code <input type=file>} of the page. */
    public interface FileChooserListener {
        void openChooser(HybridWebView webView, String[] acceptTypes);
    }

    public interface RenderProcessListener {
        void onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail);
    }

    public interface ReceivedErrorListener {
        void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error);
    }

    private final Map<String, WebAction> hereditaryActions = new HashMap<>();
    private final List<ActionListener> actionListeners = new ArrayList<>();
    private final Map<Integer, ActivityResultCallback> pendingResults = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebViewClient webViewClient;
    private PageStatusAdapter pageStatusListener;
    private FileChooserListener fileChooserListener;
    private RenderProcessListener renderProcessListener;
    private ReceivedErrorListener receivedErrorListener;
    private ValueCallback<Uri[]> fileCallback;
    private int nextRequestCode = FIRST_PLUGIN_REQUEST_CODE;

    public HybridWebView(Context context) {
        super(context);
        initWebView();
    }

    public HybridWebView(Context context, boolean isBlank) {
        this(context);
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    /** Sets up the settings, the clients and the bridge. Subclasses that override call super first. */
    public void initWebView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        super.setWebViewClient(new SystemClient());
        super.setWebChromeClient(new ChromeClient());
        addJavascriptInterface(new JsBridge(), JS_INTERFACE_NAME);
        setWebViewClient(new HybridWebViewClient());
        setWebViewCallbackClient(getHybridCallbackClient());
        useHybridCoreAction(1);
    }

    /** The client that gets this view's touch and over-scroll events. */
    protected com.syronix.common.web.WebViewCallbackClient getHybridCallbackClient() {
        return new WebView.HybridCallbackClient();
    }

    /** Registers the core page actions (title, finish, back, swipe) for this view. */
    public void useHybridCoreAction(int flag) {
        if (flag != 0) {
            HybridActionManager.getInstance().registerCoreActions(this);
        }
    }

    public void setWebViewClient(WebViewClient client) {
        this.webViewClient = client;
    }

    /** Registers an action that only this view's page can call. */
    public void registerHereditaryAction(String name, WebAction action) {
        hereditaryActions.put(name, action);
    }

    public WebAction getHereditaryAction(String name) {
        return hereditaryActions.get(name);
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    public void setPageStatusListener(PageStatusAdapter listener) {
        this.pageStatusListener = listener;
    }

    public void setFileChooserListener(FileChooserListener listener) {
        this.fileChooserListener = listener;
    }

    public void setRenderProcessListener(RenderProcessListener listener) {
        this.renderProcessListener = listener;
    }

    public void setiReceivedErrorListener(ReceivedErrorListener listener) {
        this.receivedErrorListener = listener;
    }

    /** The activity this view is shown in, or null. */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Runs one call of the page: the action listeners get it if there are any; else the action
     * found by name runs, else the plugin action of that name, else the default action.
     */
    public void dispatchAction(String action, JSONObject params, ReturnCallback callback) {
        if (!actionListeners.isEmpty()) {
            for (ActionListener listener : new ArrayList<>(actionListeners)) {
                listener.onAction(action, params, callback);
            }
            return;
        }
        HybridActionManager manager = HybridActionManager.getInstance();
        Activity activity = getActivity();
        try {
            WebAction webAction = manager.getWebAction(this, action);
            if (webAction != null) {
                webAction.onAction(activity, params, callback);
            } else if (!manager.runPluginAction(action, new PluginCall(activity, this), params, callback)) {
                WebAction defaultAction = manager.getDefaultAction();
                if (defaultAction != null) {
                    defaultAction.onAction(activity, params, callback);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Hands out a request code whose result {@link #handleOnActivityResult} gives to the callback. */
    public void startActivityForResult(ActivityResultCallback callback) {
        int code = nextRequestCode++;
        pendingResults.put(code, callback);
        callback.onRequestCodeGet(code);
    }

    /**
     * Takes an activity result meant for this view (a picked file or a plugin's request); returns
     * whether it was one.
     */
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OPENFILECHOOSER) {
            ValueCallback<Uri[]> callback = fileCallback;
            fileCallback = null;
            if (callback != null) {
                callback.onReceiveValue(resultCode == Activity.RESULT_OK ? pickedUris(data) : null);
            }
            return true;
        }
        ActivityResultCallback callback = pendingResults.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(new ActivityResult(resultCode, data));
            return true;
        }
        return false;
    }

    private static Uri[] pickedUris(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.getClipData() != null) {
            Uri[] uris = new Uri[data.getClipData().getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = data.getClipData().getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() == null ? null : new Uri[]{data.getData()};
    }

    /** Defines {@code ZybHybrid.call} in the page over the native bridge object. */
    protected void injectBridge() {
        evaluateJavascript("(function(){if(window.ZybHybrid)return;var cbs={},n=0;"
                + "window.ZybHybrid={call:function(a,p,cb){var id='';if(cb){id='cb'+(++n);cbs[id]=cb;}"
                + JS_INTERFACE_NAME + ".call(a,JSON.stringify(p||{}),id);},"
                + "onResult:function(id,r){var cb=cbs[id];if(cb)cb(r);}};"
                + "document.dispatchEvent(new Event('ZybHybridReady'));})();", null);
    }

    /** The object the page calls: the entry point of the bridge. */
    public class JsBridge {
        @JavascriptInterface
        public void call(String action, String params, String callbackId) {
            mainHandler.post(() -> {
                // A page from elsewhere (a school system's, in the import) reaches only the actions
                // that this view's owner registered for its page; the rest are for the app's pages.
                String url = getUrl();
                if (getHereditaryAction(action) == null && (url == null || !url.startsWith(APP_PAGE_ROOT))) {
                    return;
                }
                JSONObject json;
                try {
                    json = params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
                } catch (JSONException e) {
                    json = new JSONObject();
                }
                dispatchAction(action, json, new PageCallback(callbackId));
            });
        }
    }

    /** Sends an action's answer to the page's callback of one call. */
    private class PageCallback implements ReturnCallback {
        private final String callbackId;

        PageCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void call(String json) {
            if (callbackId == null || callbackId.isEmpty() || isWebViewDestroyed()) {
                return;
            }
            String script = "window.ZybHybrid&&ZybHybrid.onResult(" + JSONObject.quote(callbackId) + "," + json + ")";
            if (Looper.myLooper() == Looper.getMainLooper()) {
                evaluateJavascript(script, null);
            } else {
                mainHandler.post(() -> evaluateJavascript(script, null));
            }
        }

        @Override
        public HybridWebView getWebView() {
            return isWebViewDestroyed() ? null : HybridWebView.this;
        }
    }

    /** The client this view installs: it injects the bridge and tells the listeners. */
    public class HybridWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if (pageStatusListener != null) {
                pageStatusListener.onPageStarted(webView, url);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            injectBridge();
            if (pageStatusListener != null) {
                pageStatusListener.onPageFinished(webView, url);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            if (pageStatusListener != null) {
                pageStatusListener.onReceivedError(webView, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            if (receivedErrorListener != null && request.isForMainFrame()) {
                receivedErrorListener.onReceivedError(webView, request, error);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
            if (renderProcessListener != null) {
                renderProcessListener.onRenderProcessGone(webView, detail);
                return true;
            }
            return false;
        }
    }

    /** Forwards the system web view's events to this view's {@link WebViewClient}. */
    private class SystemClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            webViewClient.onPageStarted(HybridWebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            webViewClient.onPageFinished(HybridWebView.this, url);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                    android.webkit.WebResourceError error) {
            if (request.isForMainFrame()) {
                webViewClient.onReceivedError(HybridWebView.this, error.getErrorCode(),
                        String.valueOf(error.getDescription()), request.getUrl().toString());
            }
            webViewClient.onReceivedError(HybridWebView.this, new WebResourceRequest(request),
                    new WebResourceError(error.getErrorCode(), error.getDescription()));
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceResponse response) {
            WebResourceResponse copy = new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
            if (response.getStatusCode() >= 100 && response.getStatusCode() <= 599 && response.getReasonPhrase() != null
                    && !response.getReasonPhrase().isEmpty()) {
                copy.setStatusCodeAndReasonPhrase(response.getStatusCode(), response.getReasonPhrase());
            }
            webViewClient.onReceivedHttpError(HybridWebView.this, new WebResourceRequest(request), copy);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler,
                                       android.net.http.SslError error) {
            webViewClient.onReceivedSslError(HybridWebView.this, new SslErrorHandler(handler), new SslError(error));
        }

        @Override
        public boolean onRenderProcessGone(android.webkit.WebView view, android.webkit.RenderProcessGoneDetail detail) {
            return webViewClient.onRenderProcessGone(HybridWebView.this, new RenderProcessGoneDetail(detail.didCrash()));
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                         android.webkit.WebResourceRequest request) {
            return webViewClient.shouldInterceptRequest(HybridWebView.this, new WebResourceRequest(request));
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
            return webViewClient.shouldOverrideUrlLoading(HybridWebView.this, new WebResourceRequest(request));
        }
    }

    /** Gives the page's file inputs to the file chooser listener. */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams params) {
            if (fileChooserListener == null) {
                return false;
            }
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = filePathCallback;
            fileChooserListener.openChooser(HybridWebView.this, params == null ? null : params.getAcceptTypes());
            return true;
        }
    }
}
