package com.homework.fastad.util

import com.homework.fastad.FastAdType
import com.homework.fastad.core.AdSpot
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos

/**
 * Makes the adapter of a code position from its network key (adnId) and the ad type. A network
 * or type without an adapter in the build gives null, and the waterfall counts that position as
 * failed.
 */
object AdapterFactory {
    @JvmStatic
    fun createAdapter(
        isBidding: Boolean,
        adPos: AdPos,
        codePos: CodePos,
        type: FastAdType,
        spot: AdSpot
    ): BaseSupplierAdapter? {
        AdLogger.d("createAdapter ${codePos.adnId} $type bidding=$isBidding")
        return when (codePos.adnId to type) {
            else -> null
        }
    }
}
