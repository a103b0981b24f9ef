/*
 * Deprecated abstract receiver whose handler is empty, so delivered intents are dropped unless a
 * subclass overrides handleIntent.
 */
package com.syronix.receiver;

import android.content.Intent;

@Deprecated
public abstract class HomeKeyBroadcastReceiver extends HybridBroadcastReceiver {

    @Override
    public void handleIntent(Intent intent) {

    }
}
