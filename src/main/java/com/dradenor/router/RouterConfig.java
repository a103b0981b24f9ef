package com.dradenor.router;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the service lookup knows: the app context that providers are set up with, and for each
 * service interface the factory of its provider.
 */
public final class RouterConfig {
    public final boolean autoInit;
    public final Context context;
    final Map<Class<?>, Callable<?>> providers;

    private RouterConfig(Builder b) {
        autoInit = b.autoInit;
        context = b.context;
        // A copy, so registering on the Builder later never changes a built config.
        providers = Collections.unmodifiableMap(new LinkedHashMap<>(b.providers));
    }

    public static final class Builder {
        private boolean autoInit;
        private Context context;
        private final Map<Class<?>, Callable<?>> providers = new LinkedHashMap<>();

        public Builder context(Context context) {
            // The application context is kept where there is one, so no activity is held.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return this;
        }

        public Builder autoInit(boolean autoInit) {
            this.autoInit = autoInit;
            return this;
        }

        /** Registers the provider of {@code service}; it is created on the first lookup. */
        public <T> Builder register(Class<T> service, Callable<? extends T> factory) {
            // Registering the same service again replaces its earlier factory.
            providers.put(service, factory);
            return this;
        }

        public RouterConfig build() {
            return new RouterConfig(this);
        }
    }
}
