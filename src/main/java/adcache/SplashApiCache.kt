/*
 * Holds the price and expiry of one cached splash material, replaced on each save.
 */
package adcache

import com.homework.fastad.cache.PriceAndExpireTime

/** Price and expiry of the cached own-server splash material. */
object SplashApiCache {
    @JvmStatic
    var baseInfo: PriceAndExpireTime? = null
        private set

    @JvmStatic
    fun saveBaseInfo(info: PriceAndExpireTime?) {
        baseInfo = info
    }

    @JvmStatic
    fun clearExpired() {
        val info = baseInfo ?: return
        // An expiry of 0 or less means none; for example, expireTime 1000 checked at time 2000 is
        // cleared.
        if (info.expireTime in 1 until System.currentTimeMillis()) baseInfo = null
    }
}
