/*
 * Counts how many times the user has submitted ad feedback, turns that count into one of four
 * levels, and grants escalating ad-free rewards. The count lives in a single lazily loaded record
 * that every method reads and changes in place, and changes are persisted through
 * AlraToKtUtil.saveFeedBackTimes. updateFeedBackTimes is the main path: it asks
 * getFeedBackIntervals for the boundaries, which may first reset an expired record. It then
 * increments the count, resolves the level with resolveLevelAbove, starts the matching ad-free
 * mode and reports it through the callback. The two show functions only build and show the
 * feedback dialogs when an activity is present.
 */
package com.homework.fastad.flow.feedback

import android.app.Activity
import baseutil.DateUtil
import baseutil.PreferenceUtil
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.local.AdFreeType
import com.homework.fastad.model.local.FeedBackModel
import com.homework.fastad.model.local.FeedBackTimesModel
import com.homework.fastad.reward.AdFreeManager
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AlraToKtUtil
import com.homework.fastad.util.AlraToLaterPreference

/**
 * 广告反馈相关分发
 */
object AlraToFeedBackManager {

    /**
     * 旧的反馈记录
     */
    val oldFeedBackModel: FeedBackTimesModel by lazy {
        // Read from preferences once, on first access. Afterwards every method works on this same
        // in-memory instance, so edits must be saved explicitly to survive a restart.
        PreferenceUtil.getObject(AlraToLaterPreference.FEED_BACK_INFO, FeedBackTimesModel::class.java)
    }

    /**
     * 获取反馈区间配置，超过重置天数时重置反馈记录
     */
    fun getFeedBackIntervals(): List<*>? {
        // Null here, or a missing feedback config, means there are no intervals; callers treat
        // that as "no level logic".
        val strategyModel = AlraToStrategyConfig.instance.getAdStrategyModel() ?: return null
        val feedBackConfig = strategyModel.feedBackConfig ?: return null
        // A resetDays of zero or less turns off the periodic reset, so the count keeps growing.
        if (feedBackConfig.resetDays > 0) {
            if (oldFeedBackModel.feedBackTimes > 0) {
                val startTimeMills = oldFeedBackModel.feedBackStartDay
                // Despite its name, valid is true when more than resetDays have passed since the
                // start day. Counting then restarts and the reset is saved, so even read-only
                // callers such as getCurrentInterval can write preferences.
                val valid = AlraToKtUtil.isExceedDays(startTimeMills, feedBackConfig.resetDays)
                if (valid) {
                    oldFeedBackModel.feedBackTimes = 0
                    oldFeedBackModel.feedBackStartDay = ""
                    AlraToKtUtil.saveFeedBackTimes(oldFeedBackModel)
                }
            }
        }
        // The resolvers read indexes 0 to 2, so this list must hold at least three Number entries,
        // or they throw.
        return feedBackConfig.intervals
    }


    /**
     * 获取当前反馈区间
     */
    fun getCurrentInterval(): Int {
        val retrieveInfo = getFeedBackIntervals() ?: return 0
        val feedBackModel = oldFeedBackModel
        // Uses the "at least" rule: reaching a boundary already moves to the next level. With
        // boundaries [2,4,6] and a count of 2, this returns 2, while resolveLevelAbove would
        // return 1.
        val currentInterval = resolveLevelAtLeast(retrieveInfo)
        AdLogger.d("当前反馈记录信息： 次数：${feedBackModel.feedBackTimes} 起始时间：${feedBackModel.feedBackStartDay} 当前区间：$currentInterval")
        return currentInterval
    }

    /**
     * 按区间边界（次数达到边界即进入下一区间）计算当前区间
     */
    fun resolveLevelAtLeast(config: List<*>): Int {
        return when {
            // Boundaries are checked in order and are expected to ascend. With [2,4,6], counts 0–1
            // give 1, 2–3 give 2, 4–5 give 3, and 6 or more give 4.
            oldFeedBackModel.feedBackTimes < (config[0] as Number).toInt() -> {
                1
            }
            oldFeedBackModel.feedBackTimes < (config[1] as Number).toInt() -> {
                2
            }
            oldFeedBackModel.feedBackTimes < (config[2] as Number).toInt() -> {
                3
            }
            else -> {
                4
            }
        }
    }

    /**
     * 按区间边界（次数超过边界才进入下一区间）计算当前区间
     */
    fun resolveLevelAbove(config: List<*>): Int {
        return when {
            // Inclusive comparison: with [2,4,6], counts 0–2 give 1, 3–4 give 2, 5–6 give 3, and 7
            // or more give 4.
            oldFeedBackModel.feedBackTimes <= (config[0] as Number).toInt() -> {
                1
            }
            oldFeedBackModel.feedBackTimes <= (config[1] as Number).toInt() -> {
                2
            }
            oldFeedBackModel.feedBackTimes <= (config[2] as Number).toInt() -> {
                3
            }
            else -> {
                4
            }
        }
    }

    /**
     * 弹出反馈弹框
     * @param position 进入弹窗的广告位，没有则传null
     */
    fun showFeedBackDialog(
        activity: Activity?,
        position: AdPos?,
        alraToFeedBackDialogInfo: FeedBackModel?,
        submitCallBack: () -> Unit,
        adFreeCallback: (AdFreeType) -> Unit,
    ) {
        if (activity == null) return
        // A null dialog model falls back to a default FeedBackModel, so the dialog always gets
        // data.
        val feedBackData = alraToFeedBackDialogInfo ?: FeedBackModel()
        AlraToFeedBackDialog(activity, position, feedBackData, submitCallBack, adFreeCallback).show()
    }


    /**
     * 展示反馈流程弹窗
     */
    fun showFeedBackFlow(
        activity: Activity?,
        pos: AdPos?,
        data: FeedBackModel,
        alraToFeedBackDialog: AlraToFeedBackDialog,
        submitCallBack: () -> Unit,
        adFreeCallback: (AdFreeType) -> Unit,
    ) {
        if (activity == null) return
        val boilFeedBackDialog = AlraToFeedBackFlowDialog(
            activity,
            pos,
            data,
            alraToFeedBackDialog,
            submitCallBack,
            adFreeCallback
        )
        boilFeedBackDialog.show()
    }

    /**
     * Records one feedback submission and applies its reward. It returns true only when a global
     * ad-free period was started (levels 3 and 4), and false otherwise, including on an exception.
     */
    fun updateFeedBackTimes(
        pos: AdPos?,
        adFreeCallback: (AdFreeType) -> Unit
    ) : Boolean {
        // Fetched before the increment so that an expired record is reset first, and this
        // submission then becomes count 1 of a new period.
        val feedBackIntervals = getFeedBackIntervals()
        try {
            // The count includes the current submission. With [2,4,6], the third feedback gives a
            // count of 3 and level 2.
            oldFeedBackModel.feedBackTimes += 1
            if (oldFeedBackModel.feedBackStartDay.isEmpty()) {
                // 如果起始时间为空，则更新起始时间
                oldFeedBackModel.feedBackStartDay = DateUtil.revertToDate(System.currentTimeMillis())
            }
            // 没有区间、直接存储
            if (feedBackIntervals == null) {
                AlraToKtUtil.saveFeedBackTimes(oldFeedBackModel)
                return false
            }
            val result = when (resolveLevelAbove(feedBackIntervals)) {
                1 -> {
                    AdLogger.d("更新完反馈记录，在1区间内，不做特殊处理")
                    false
                }
                2 -> {
                    AdLogger.d("更新完反馈记录，在2区间内，当前APP生命周期内信息流免广告")
                    // Level 2 only suppresses feed (express) ads for the app's lifetime and keeps
                    // the count, so further feedback moves on to level 3.
                    AdFreeManager.setExpressAdFreeOneLife(true)
                    adFreeCallback(AdFreeType.ALL_EXPRESS_ONE_LIFE)
                    false
                }
                3 -> {
                    // 在3区间内，免广告时间超过一天的话，全局免1天广告
                    AdFreeManager.startAdFree(pos?.let { it.adFreeConfig?.adFreeButtonDuration ?: 0 } ?: 0) {
                        // 86400000 ms is 24 hours. A cutoff this long or longer resets the
                        // feedback record and uses the "today" message instead of a formatted
                        // duration.
                        if (AdFreeManager.getAdFreeModel().adFreeCutOffTime >= 86400000L) {
                            oldFeedBackModel.feedBackTimes = 0
                            oldFeedBackModel.feedBackStartDay = ""
                            AdLogger.d("更新完反馈记录，在3区间内，免广告时长配置超过1天，当天全局免广告")
                            return@startAdFree "感谢您的反馈，为您免除今日广告"
                        }
                        // Only the first part of the formatted pair, the display text, goes into
                        // the message.
                        val duration = AdFreeManager
                            .formatDuration(AdFreeManager.getAdFreeModel().adFreeCutOffTime).first
                        AdLogger.d("更新完反馈记录，在3区间内，全局免${duration}广告")
                        "感谢您的反馈，为您免除${duration}广告"
                    }
                    adFreeCallback(AdFreeType.ALL_AD)
                    true
                }
                4 -> {
                    // 在4区间内，重置反馈信息，做全局当天免广告
                    oldFeedBackModel.feedBackTimes = 0
                    oldFeedBackModel.feedBackStartDay = ""
                    AdFreeManager.startAdFree(86400) { "感谢您的反馈，为您免除今日广告" }
                    AdLogger.d("更新完反馈记录，在4区间内，当天全局免广告")
                    adFreeCallback(AdFreeType.ALL_AD)
                    true
                }
                else -> {
                    // Not reachable, because resolveLevelAbove only returns 1 to 4.
                    false
                }
            }
            // 存储反馈记录
            AlraToKtUtil.saveFeedBackTimes(oldFeedBackModel)
            return result
        } catch (e: Exception) {
            // After an exception the in-memory count may already be incremented while preferences
            // still hold the last saved value.
            e.printStackTrace()
        }
        return false
    }

}
