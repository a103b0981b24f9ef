/*
 * Pairs a price and an expiry time, defaulting to -1 and 0.
 */
package com.homework.fastad.cache

import com.baidu.homework.common.utils.INoProguard
import java.io.Serializable

class PriceAndExpireTime(
    var price: Int = -1,
    var expireTime: Long = 0
) : Serializable, INoProguard
