package plugincallback;

/** Answers a plugin action's call with its result model. */
public interface ActionCallback {
    /**
     * The result is the action's model, and its type is up to the action.
     */
    void onResult(Object result);
}
