package com.homework.fastad.reward

import android.app.Activity
import com.homework.fastad.FastAdType
import com.homework.fastad.core.AdSpot
import com.homework.fastad.core.AdSpotListener
import com.homework.fastad.model.CodePos

/**
 * The reward spot: loadAd(adPosId) finds an ad through the position's waterfall, show(activity)
 * opens its reward page; the listener hears the reward when it is earned, and the close.
 */
class FastRewardSpot(activity: Activity, private val callback: RewardCallback?) :
    AdSpot(activity, callback, FastAdType.REWARD) {

    /** The host's listener of a reward spot. */
    interface RewardCallback : AdSpotListener {
        /**
         * Called when onRewardVerify runs.
         */
        fun onReward()
    }

    fun onRewardVerify(pos: CodePos) {
        // The reward is tracked before the callback, and even when there is no callback.
        trackEvent("adapterDidReward", pos)
        callback?.onReward()
    }
}
