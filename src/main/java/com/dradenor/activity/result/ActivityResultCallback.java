package com.dradenor.activity.result;

/**
 * Starts an activity for a result under the request code it is given, and gets that result.
 */
public interface ActivityResultCallback {
    /**
     * Called with the code the activity is started under, before its result arrives.
     */
    void onRequestCodeGet(int code);

    void onActivityResult(ActivityResult result);
}
