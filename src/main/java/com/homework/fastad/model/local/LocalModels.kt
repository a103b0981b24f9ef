package com.homework.fastad.model.local

import com.baidu.homework.common.utils.INoProguard
import java.io.Serializable

/** The ad-free period the user got, stored in preferences. */
class AdFreeInfoModel : Serializable, INoProguard {
    /**
     * Defaults to 0 when nothing was stored.
     */
    var endTime: Long = 0
}

/** Exposure and click counts per ad position, stored in preferences. */
class AdPosFrequencyModel : Serializable, INoProguard {
    /**
     * Keyed per ad position; each map is null until a count is stored.
     */
    var allExposedFrequency: MutableMap<String, Int>? = null
    var allClickFrequency: MutableMap<String, Int>? = null
    var sdkCrtCommonFrequencyMap: MutableMap<String, Int>? = null
    var reallocateMap: MutableMap<String, Int>? = null
}

/** Reward loads that failed, stored in preferences. */
class AdRewardFailedInfoModel : Serializable, INoProguard {
    var failedCount: Int = 0
}

/** The new-user reward period, stored in preferences. */
class AdRewardNoviceBenefitsInfoModel : Serializable, INoProguard {
    /**
     * Stays 0 until the period starts.
     */
    var startTime: Long = 0
}
