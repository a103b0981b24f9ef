package com.lantatec.yzune.wakeupschedule.chooser.utils

/** The home banner's ad position. */
object BannerUtils {
    /** The ad position id of the home banner in the ad strategy. */
    const val HOME_BANNER_AD_POS = 1001

    /**
     * Always the home banner's position; callers read it through this.
     */
    fun adKey(): Int = HOME_BANNER_AD_POS
}
