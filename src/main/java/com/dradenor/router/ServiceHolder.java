/*
 * Holds one lazily created provider: the first get calls the factory and runs IProvider.init with
 * the stored context, then later calls return that same object.
 */
package com.dradenor.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.concurrent.Callable;

/** Creates one provider on first use and sets it up with the app context. */
public final class ServiceHolder {
    private final Callable<?> factory;
    private final Context context;
    private Object instance;

    ServiceHolder(Callable<?> factory, Context context) {
        this.factory = factory;
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create one instance; a throwing factory or a
     * null result leaves instance null, so the next get calls the factory again.
     */
    public synchronized Object get() {
        if (instance == null) {
            try {
                instance = factory.call();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the service provider", e);
            }
            if (instance instanceof IProvider) {
                ((IProvider) instance).init(context);
            }
        }
        return instance;
    }
}
