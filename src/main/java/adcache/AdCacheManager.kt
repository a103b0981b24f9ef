package adcache

import com.homework.fastad.cache.flow.CacheFlowManager

/** Clears what was cached under the previous strategy. */
object AdCacheManager {
    @JvmStatic
    fun reset() {
        // Both cached fields go back to their empty values together.
        CacheFlowManager.price = 0
        CacheFlowManager.adnId = ""
    }
}
