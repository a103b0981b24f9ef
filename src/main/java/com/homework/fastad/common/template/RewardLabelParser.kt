package com.homework.fastad.common.template

/**
 * The reward a network reward page names: a reward type above 0 is that many minutes without ads
 * (its text and its seconds); 0 is the host's own reward, which has no label.
 */
object RewardLabelParser {
    /**
     * For example, 5 gives ("5分钟免广告", 300), while 0 or less gives null.
     */
    fun parse(rewardType: Int): Pair<String, Int>? =
        if (rewardType > 0) Pair("${rewardType}分钟免广告", rewardType * 60) else null
}
