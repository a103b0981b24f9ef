package com.alrato.api.reward

import com.homework.fastad.model.local.ClickExtraInfo

/** What a reward page reports to its adapter. */
interface RewardAdListener {
    /**
     * Only onAdShow, onAdClick, onAdClose and onRewardVerify must be implemented; the other
     * callbacks default to doing nothing.
     */
    fun onAdShow()
    fun onAdClick(clickExtraInfo: ClickExtraInfo)
    fun onAdClose()
    /** The reward is earned. */
    fun onRewardVerify()
    /** The user asked to leave before the reward. */
    fun onSkipClick() {}
    fun onRewardStart() {}
    /** The page could not show the ad. */
    fun onAdError(code: Int, msg: String) {}
}
