package com.dradenor.router;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/** Finds the holder of a registered service interface. */
public final class ServiceManager {
    private final RouterConfig config;
    private final Map<Class<?>, ServiceHolder> holders = new ConcurrentHashMap<>();

    public ServiceManager(RouterConfig config) {
        this.config = config;
    }

    /** The holder of {@code service}'s provider, or null when none is registered. */
    public ServiceHolder getHolder(Class<?> service) {
        Callable<?> factory = config.providers.get(service);
        if (factory == null) {
            // Unregistered services are not cached, so a null costs one lookup each time.
            return null;
        }
        // computeIfAbsent keeps one holder per service, so each provider is created only once.
        return holders.computeIfAbsent(service, s -> new ServiceHolder(factory, config.context));
    }
}
