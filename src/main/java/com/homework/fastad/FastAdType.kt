package com.homework.fastad

/** The ad types of the framework; adType is the number the server and the loaders use. */
enum class FastAdType(val adType: Int) {
    /**
     * These numbers are what the server and the loaders use; do not renumber them.
     */
    SPLASH(1),
    FLOW(2),
    INTERSTITIAL(3),
    REWARD(4)
}
