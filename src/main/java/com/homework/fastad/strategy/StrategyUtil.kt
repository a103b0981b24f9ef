package com.homework.fastad.strategy

import com.homework.fastad.model.CodePos

/** The disk-cache side of a request: which loading positions may serve from the API cache. */
class StrategyUtil(private val strategy: BaseDispatcherStrategy) {
    /**
     * Holds only positions whose isApiCache is not 0. It is refilled for each request after
     * prepare().
     */
    private val cached = ArrayList<CodePos>()

    fun prepare() {
        cached.clear()
    }

    fun start() {}

    fun addCache(cp: CodePos) {
        // A position with isApiCache 0 never serves from the disk cache.
        if (cp.isApiCache != 0) cached.add(cp)
    }

    /**
     * A position counts only if its isApiCache is 2 and its adapter has already loaded. With no
     * adapter, it does not count.
     */
    fun isCacheAvailable(): Boolean = cached.any { it.isApiCache == 2 && strategy.adapterMap[it]?.isReady() == true }
}
