/*
 * Base receiver that passes broadcasts to the subclass's handleIntent only while a weakly
 * referenced activity is still alive and not finishing.
 */
package com.syronix.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public abstract class HybridBroadcastReceiver extends BroadcastReceiver {

    /**
     * Must be set before any broadcast arrives. Its referent is cast to Activity in onReceive, and
     * the weak reference lets that activity be garbage-collected while this receiver exists.
     */
    public WeakReference activityRef;

    @Override
    public void onReceive(Context context, Intent intent) {
        // only deliver while the owning activity is still alive
        Activity activity = (Activity) activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            handleIntent(intent);
        }
    }

    /**
     * Runs only after the activity check in onReceive has passed.
     */
    public abstract void handleIntent(Intent intent);

}
