/*
 * Returns the OaidProvider that ServiceLocator yields. When the lookup gives null, it returns a
 * fallback whose requestOaid reports an EmptyOaidResult at once and whose init does nothing.
 */
package com.dradenor.oaid;

import android.content.Context;

import service.ServiceLocator;

public abstract class OaidHelper {
    private static OaidProvider createNoopProvider() {
        return new OaidProvider() {
            @Override
            public void requestOaid(Context context, OaidCallback callback) {
                // Calls back on the caller's thread, with a new EmptyOaidResult on each call.
                callback.onOaid(new EmptyOaidResult());
            }

            @Override
            public void init(Context context) {
            }
        };
    }

    public static OaidProvider getProvider() {
        OaidProvider provider = (OaidProvider) ServiceLocator.get(OaidProvider.class);
        if (provider != null) {
            return provider;
        }
        return createNoopProvider();
    }
}
