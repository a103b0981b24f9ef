package com.homework.fastad.util

import com.homework.fastad.FastAdType
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.model.CodePos
import com.homework.fastad.strategy.AlraToStrategyConfig

object AlraToKtUtil {
    /** A loaded flow position may be kept for later when its network has a cache duration. */
    @JvmStatic
    fun isCacheable(cp: CodePos): Boolean =
        AlraToStrategyConfig.obtainInstance().isFlowCacheEnabled(cp.adId, FastAdType.FLOW) &&
            AlraToStrategyConfig.obtainInstance().getCacheDuration(cp.adnId) > 0

    /** The first file of a creative with a URL, or null. */
    @JvmStatic
    fun pickFileMaterial(files: List<AdMaterials.FileMaterials?>?): AdMaterials.FileMaterials? =
        files?.firstOrNull { !it?.url.isNullOrEmpty() }

    /** A number from the server or a network as text ("320"), 0 when it is none. */
    @JvmStatic
    fun stringToInt(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0
}
