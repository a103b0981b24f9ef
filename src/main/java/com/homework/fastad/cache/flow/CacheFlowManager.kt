package com.homework.fastad.cache.flow

import com.homework.fastad.cache.CacheAdapterItem
import com.homework.fastad.core.AdSpot
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.model.CodePos
import com.homework.fastad.strategy.AlraToStrategyConfig

/**
 * The pool of loaded flow adapters that were not shown. An item lives as long as its network's
 * cache duration (seconds); taking it out removes it.
 */
object CacheFlowManager {
    /** Price and network of the last ad served, for the reports. */
    @JvmStatic var price: Int = 0
    @JvmStatic var adnId: String = ""

    private val items = ArrayList<CacheAdapterItem>()

    @JvmStatic
    @Synchronized
    fun getCachedList(): List<CacheAdapterItem> {
        dropExpired()
        return ArrayList(items)
    }

    @JvmStatic
    @Synchronized
    fun saveAdapter(adapter: BaseSupplierAdapter?, saveTime: Long) {
        adapter ?: return
        // Saving the same adapter again refreshes its time without adding a duplicate.
        items.removeAll { it.adapter === adapter }
        items.add(CacheAdapterItem(adapter, adapter.codePos.price, saveTime))
        CacheTimeChecker.get().scheduleCheck()
    }

    /** Takes out the best-priced ready item of the spot's position (any item when codePos is null). */
    @JvmStatic
    @Synchronized
    fun findCache(codePos: CodePos?, spot: AdSpot?): CacheAdapterItem? {
        dropExpired()
        val posId = spot?.posId
        // A null spot matches every position; among equal prices the first saved wins.
        val item = items.filter { it.adapter.isReady() && (posId == null || it.adapter.codePos.adId == posId) }
            .maxByOrNull { it.price } ?: return null
        items.remove(item)
        return item
    }

    @JvmStatic
    fun findCacheBySpot(spot: AdSpot?): CacheAdapterItem? = findCache(null, spot)

    @JvmStatic
    @Synchronized
    fun hasCache(spot: AdSpot?): Boolean = items.any { it.adapter.codePos.adId == spot?.posId }

    /** Drops the expired items; true while any item is left. */
    @JvmStatic
    @Synchronized
    fun hasCache(): Boolean {
        dropExpired()
        return items.isNotEmpty()
    }

    @JvmStatic
    @Synchronized
    fun remove(cp: CodePos) {
        // Matches codePos by identity, not by equal values, and destroys what it drops.
        items.filter { it.adapter.codePos === cp }.forEach {
            items.remove(it)
            it.adapter.destroy()
        }
    }

    private fun dropExpired() {
        val now = System.currentTimeMillis()
        val config = AlraToStrategyConfig.obtainInstance()
        // The duration is in seconds: at 1800, an item saved 31 minutes ago is destroyed.
        items.filter { now - it.saveTime > config.getCacheDuration(it.adapter.codePos.adnId) * 1000L }.forEach {
            // The filter makes a copy first, so removing while iterating is safe.
            items.remove(it)
            it.adapter.destroy()
        }
    }
}
