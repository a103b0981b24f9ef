package plugin;

import plugincallback.ActionCallback;

/** A plugin action: runs with the page's parameters parsed into its model's Param. */
public interface PluginAction<P> {
    /**
     * The action answers through the callback with its result.
     */
    void onPluginAction(PluginCall call, P params, ActionCallback callback);
}
