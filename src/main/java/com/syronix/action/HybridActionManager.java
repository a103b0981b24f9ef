package com.syronix.action;

import com.baidu.homework.activity.web.actions.WebAction;
import com.baidu.homework.common.ui.widget.HybridWebView;
import com.dradenor.annotation.WebActionContainer;
import com.google.gson.Gson;
import com.syronix.action.core.CoreSwapBackAction;
import com.syronix.action.core.CoreUpdateBarTitleAction;
import com.syronix.action.core.CoreWebCacheFinishPageAction;
import com.syronix.action.core.CoreWebCacheForbidBackAction;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import plugin.PluginAction;
import plugin.PluginCall;

/**
 * Finds the action for a name a page calls: a web view's own actions, then the class a registered
 * finder names, then the plugin actions registered with their parameter model.
 */
public final class HybridActionManager {
    private static final HybridActionManager INSTANCE = new HybridActionManager();

    /**
     * A concurrent map, so registering and running may happen on different threads.
     */
    private final Map<String, Plugin<?>> plugins = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    /**
     * Returned only by getDefaultAction; getWebAction never falls back to it.
     */
    private WebAction defaultAction;

    private HybridActionManager() {
    }

    public static HybridActionManager getInstance() {
        return INSTANCE;
    }

    /** The web view's own action of that name, else a new instance of the class a finder names, else null. */
    public WebAction getWebAction(HybridWebView webView, String name) {
        // The view's own actions shadow a class of the same name. They are shared across calls,
        // while the class path makes a new instance each time.
        WebAction action = webView == null ? null : webView.getHereditaryAction(name);
        if (action != null) {
            return action;
        }
        String className = WebActionContainer.findAction(name);
        if (className == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(className);
            // A class that isn't a WebAction, or has no reachable no-argument constructor, gives
            // null.
            return (WebAction) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    /** Registers the page actions every hybrid page has on the view. */
    public void registerCoreActions(HybridWebView webView) {
        // Each view gets its own instances under these names.
        webView.registerHereditaryAction("swapBack", new CoreSwapBackAction());
        webView.registerHereditaryAction("updateBarTitle", new CoreUpdateBarTitleAction());
        webView.registerHereditaryAction("webCacheFinishPage", new CoreWebCacheFinishPageAction());
        webView.registerHereditaryAction("webCacheForbidBack", new CoreWebCacheForbidBackAction());
    }

    public void setDefaultAction(WebAction action) {
        this.defaultAction = action;
    }

    /** The action run for a name nothing else knows, or null. */
    public WebAction getDefaultAction() {
        return defaultAction;
    }

    public <P> void registerPluginAction(String name, Class<P> paramType, PluginAction<P> action) {
        // Registering a name again replaces the earlier plugin.
        plugins.put(name, new Plugin<>(paramType, action));
    }

    /**
     * Runs the plugin action of that name with the parameters parsed into its Param model; its
     * result model goes to the callback as JSON. Returns false when no plugin has the name.
     */
    public boolean runPluginAction(String name, PluginCall call, JSONObject params, HybridWebView.ReturnCallback callback) {
        Plugin<?> plugin = plugins.get(name);
        if (plugin == null) {
            return false;
        }
        plugin.run(call, params, callback);
        return true;
    }

    private final class Plugin<P> {
        final Class<P> paramType;
        final PluginAction<P> action;

        Plugin(Class<P> paramType, PluginAction<P> action) {
            this.paramType = paramType;
            this.action = action;
        }

        void run(PluginCall call, JSONObject params, HybridWebView.ReturnCallback callback) {
            // Null params parse as "{}", leaving the model's field defaults. A type mismatch
            // throws out of here to the caller.
            P param = gson.fromJson(params == null ? "{}" : params.toString(), paramType);
            action.onPluginAction(call, param, result -> {
                // With no callback the action still runs and its result is dropped.
                if (callback != null) {
                    callback.call(gson.toJson(result));
                }
            });
        }
    }
}
