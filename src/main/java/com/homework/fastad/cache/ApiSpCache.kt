/*
 * Holds one cached ad entry with its price, expiry and positions, and gives it a natural order so
 * a priority queue of entries serves the best one first.
 */
package com.homework.fastad.cache

import com.baidu.homework.common.utils.INoProguard
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import java.io.Serializable

data class ApiSpCache(
    val id: String,
    val expireMills: Int,
    val expireTime: Long,
    val price: Int,
    val adPos: AdPos,
    val codePos: CodePos,
    val apiCacheBoostAdId: String?
) : Serializable, INoProguard, Comparable<ApiSpCache> {

    // Higher price first; on equal price the earlier expiry comes first.
    override fun compareTo(other: ApiSpCache): Int {
        // The operands are swapped to sort descending: with this price 50 and other 30,
        // 30.compareTo(50) is negative, so this entry comes first.
        val priceCompared = other.price.compareTo(price)
        if (priceCompared != 0) {
            return priceCompared
        }
        return expireTime.compareTo(other.expireTime)
    }
}
