/*
 * Resolves a service class to a provider object: getService reads a concurrent cache, then falls
 * back to a synchronized load that asks a lazily built ServiceManager for a holder, caches it and
 * returns its get(). The ServiceManager takes whatever config is set at its first use, so
 * setConfig must come before the first lookup; with none set, a default config is built.
 */
package com.dradenor.router

import java.util.concurrent.ConcurrentHashMap

object ServiceFactory {
    private val serviceCache = ConcurrentHashMap<Class<*>, ServiceHolder>()

    private val serviceManager = lazy { ServiceManager(getConfig()) }

    private var config: RouterConfig? = null

    private val arouterService = lazy<ArouterService?> {
        // Throws IllegalStateException when no ArouterService can be loaded; otherwise the lazy
        // value itself is null.
        checkNotNull(loadService(ArouterService::class.java))
        null
    }

    fun initArouter(): ArouterService? {
        arouterService.value
        return null
    }

    @JvmStatic
    fun setConfig(config: RouterConfig) {
        this.config = config
        if (config.autoInit) {
            initArouter()
        }
    }

    fun getConfig(): RouterConfig {
        if (config == null) config = RouterConfig.Builder().build()
        return config!!
    }

    fun getServiceManager() = serviceManager.value

    /**
     * 加载Service
     * @param [service] service
     */
    @Synchronized
    private fun loadService(service: Class<*>): Any? {
        //本地加载
        serviceCache[service]?.run {
            return get()
        }
        //服务发寻加载
        getServiceManager().getHolder(service)?.run {
            // Caching the holder lets later getService calls return it without taking the lock.
            serviceCache[service] = this
            return get()
        }
        return null
    }

    @JvmStatic
    fun getService(service: Class<*>): Any? {
        serviceCache[service]?.run {
            return get()
        }
        loadService(service)?.run {
            return this
        }
        if (getConfig().autoInit) {
            initArouter()
        }
        return null
    }

    /** The provider of [service]; null when none is registered. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> get(service: Class<T>): T = getService(service) as T
}
