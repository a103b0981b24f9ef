package com.homework.fastad.util

/** Preference keys of the ad framework (namespace "alrato"). */
enum class AlraToPreference {
    AD_STRATEGY_CONFIG,
    AD_Compliance_LIMIT,
    FAST_AD_SHIELD_SHAKE,
    AD_FREQUENCY_CONTROL,
    SPLASH_API_SP_CACHE_BASE_INFO,
    GROMORE_CODE_POS_PRICE_MAP,
    NO_COLD_SPLASH_AD_POS_LIST
}

/** Preference keys of the ad framework read after start. */
enum class AlraToLaterPreference {
    AD_REWARD_FAILED_INFO,
    AD_REWARD_NOVICE_BENEFITS_INFO,
    AD_FREE_INFO
}
