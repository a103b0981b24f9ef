package plugin;

import android.app.Activity;

import com.baidu.homework.common.ui.widget.HybridWebView;
import com.dradenor.activity.result.ActivityResultCallback;

/** One call of a plugin action from a page: the activity and the web view it came from. */
public class PluginCall {
    private final Activity activity;
    private final HybridWebView webView;

    /**
     * The activity and web view are the ones of the calling page.
     */
    public PluginCall(Activity activity, HybridWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public Activity getActivity() {
        return activity;
    }

    public HybridWebView getWebView() {
        return webView;
    }

    /** Starts an activity for a result through the web view, which hands the result back. */
    public void startActivityForResult(ActivityResultCallback callback) {
        // The web view starts the activity and passes its result to the callback.
        webView.startActivityForResult(callback);
    }
}
