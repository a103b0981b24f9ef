/*
 * Shows a reward ad full screen and reports its progress to a RewardAdListener. onCreate takes the
 * pending launch data from RewardAdLauncher, renders the TTFeedAd into a container and starts a
 * countdown from the config's browseDuration. A reward is granted when the countdown finishes, or
 * when the skip button is pressed during a new-user period. grantReward pays out at most once,
 * reports onRewardVerify and lets RewardCloseHelper finish the screen. Pause, resume and focus
 * changes go to AdLifecycleController, which holds the lambdas that pause and resume the
 * countdown, and onDestroy releases everything and reports onAdClose at most once.
 */
package com.alrato.csj.half.reward

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.alrato.csj.R
import com.alrato.csj.half.open.CsjAdSlot
import com.homework.fastad.common.template.AdLifecycleController
import com.homework.fastad.common.template.CountdownFactory
import com.homework.fastad.common.template.RewardLabelParser
import com.homework.fastad.model.RewardMaterialConfig

import com.homework.fastad.model.local.ClickExtraInfo
import display.DensityUtil as DensityUtils
import util.MathUtils
import com.alrato.api.reward.RewardAdListener
import rewardad.RewardAdLauncher
import rewardad.RewardAdRenderer
import rewardad.RewardCloseHelper
import screen.ScreenHelper

/**
 * 穿山甲激励广告
 */
class CsjRewardActivity : Activity() {
    /**
     * The controller treats a granted reward, or a dialog shown by the helper, as a dialog on
     * screen. It is lazy, so it is first built by whichever lifecycle callback reaches it first.
     */
    private val adTemplate: AdLifecycleController by lazy {
        AdLifecycleController(
            activity = this,
            container = null,
            isDialogShowing = { rewarded || rewardAdHelper?.isDialogShowing() == true },
            onResumeAd = { countDownTimer?.resume() },
            onPauseAd = { countDownTimer?.pause() }
        )
    }
    /**
     * Guards notifyAdClosed so that onAdClose is sent at most once, whether it comes from the
     * helper's close callback or from onDestroy.
     */
    private var adClosed = false
    /**
     * This is set only after a successful render, so onDestroy reports a close only for an ad that
     * was actually shown.
     */
    private var adShown = false
    private var rewardListener: RewardAdListener? = null
    private var adRenderer: RewardAdRenderer? = null
    private var rewardAdHelper: RewardCloseHelper? = null
    /**
     * Once true, it blocks a second reward and any further close request.
     */
    private var rewarded = false
    /**
     * When this is non-null, its first element is shown in the countdown text and the done text.
     */
    private var rewardLabel: Pair<String, *>? = null
    /**
     * When true, any accepted skip click grants the reward at once.
     */
    private var newUserRewardPeriod = false
    private var countDownTimer: CountdownFactory.Countdown? = null
    /**
     * Mirrors the last tick, so the skip handler can pass the time that is left to tryClose.
     */
    private var remainingSeconds = 0L

    private lateinit var adContainer: FrameLayout
    private lateinit var countDownTextView: TextView
    private lateinit var skipCloseButton: ImageView
    private lateinit var csjAdSlot: CsjAdSlot
    private lateinit var rewardConfig: RewardMaterialConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenHelper.setupWindow(this)
        setContentView(R.layout.activity_csj_reward_video)
        // initRewardData has already called finish here, and returning early keeps bindViews and
        // render off lateinit fields that were never assigned.
        if (!initRewardData()) {
            return
        }
        bindViews()
        // A false result, or a null renderer, ends the screen without a countdown and leaves
        // adShown false.
        if (adRenderer?.render(adContainer) == true) {
            adShown = true
            startCountdown()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        adTemplate.onDestroy()
        rewardAdHelper?.release()
        rewardAdHelper = null
        countDownTimer?.cancel()
        countDownTimer = null
        adRenderer?.destroy()
        adRenderer = null
        // The try/finally clears the listener and calls super.onDestroy even if the listener's
        // onAdClose throws.
        try {
            if (adShown) {
                notifyAdClosed()
            }
        } finally {
            rewardListener = null
            super.onDestroy()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        adTemplate.onWindowFocusChanged(hasFocus)
    }

    override fun onPause() {
        super.onPause()
        adTemplate.onPause()
    }

    override fun onResume() {
        super.onResume()
        adTemplate.onResume()
    }

    /**
     * The back press is swallowed, so the skip button is the only way out inside the ad.
     */
    override fun onBackPressed() = Unit

    private fun bindViews() {
        adContainer = findViewById(R.id.id_csj_ad_container)
        countDownTextView = findViewById(R.id.id_countdown_text)
        skipCloseButton = findViewById(R.id.id_skip_button)
        resizeSkipButton()
        skipCloseButton.setOnClickListener {
            // onSkipClick is reported only when canClose accepts the request.
            if (canClose(remainingSeconds)) {
                rewardListener?.onSkipClick()
            }
        }
    }

    private fun initRewardData(): Boolean {
        // With no pending launch data, the screen finishes and returns false.
        val excitingResultFromActivity = RewardAdLauncher.takePending() ?: run {
            finish()
            return false
        }
        csjAdSlot = excitingResultFromActivity.csjAdSlot
        rewardConfig = excitingResultFromActivity.rewardConfig
        rewardListener = excitingResultFromActivity.rewardListener
        rewardLabel = RewardLabelParser.parse(excitingResultFromActivity.rewardType)
        rewardAdHelper = RewardCloseHelper(this, rewardLabel)
        newUserRewardPeriod = csjAdSlot.adPos.copyIsNewUserRewardPeriod
        adRenderer = RewardAdRenderer(
            ttFeedAd = excitingResultFromActivity.ttFeedAd,
            onAdClick = { rewardListener?.onAdClick(ClickExtraInfo(1, false)) },
            onAdShow = { rewardListener?.onAdShow() },
            onMaterialEmpty = { rewardListener?.onAdError(1, "激励广告素材为空") }
        )
        return true
    }

    private fun startCountdown() {
        // Cancelling first stops two timers from ticking together.
        countDownTimer?.cancel()
        remainingSeconds = MathUtils.toLongOrDefault(rewardConfig.browseDuration, 0L)
        // The text is set before the timer starts, so with a duration of 15 and no label it reads
        // "15s后直接拿奖励" at once.
        updateCountdownText(remainingSeconds)
        countDownTimer = CountdownFactory.countdown(
            seconds = remainingSeconds,
            onTick = { seconds ->
                remainingSeconds = seconds
                updateCountdownText(seconds)
            },
            onFinish = {
                remainingSeconds = 0L
                grantReward()
            }
        )
        countDownTimer?.start()
    }

    private fun updateCountdownText(seconds: Long) {
        // For example, a label whose first element is "VIP" at 10 seconds gives "10秒可获取VIP".
        countDownTextView.text = if (rewardLabel != null) {
            "${seconds}秒可获取${rewardLabel?.first}"
        } else {
            "${seconds}s后直接拿奖励"
        }
    }

    private fun canClose(countdown: Long): Boolean {
        // No close is allowed while finishing or destroyed, or after the reward has been granted.
        if (isFinishing || isDestroyed || rewarded) return false
        // During the new-user period, the slot flag is set, the reward is granted and true is
        // returned, so onSkipClick fires as well.
        if (newUserRewardPeriod) {
            csjAdSlot.adCodePos.gotNewUserRewardPeriod = true
            grantReward()
            return true
        }
        // The helper may take over the close request; the timer then pauses until the user decides
        val handled = rewardAdHelper?.tryClose(
            countdown,
            { adTemplate.onResume() },
            {
                // The close is reported before finish, and finish still runs if the listener
                // throws.
                try {
                    notifyAdClosed()
                } finally {
                    finish()
                }
            }
        ) == true
        // The countdown pauses only when the helper takes the request; the resume lambda above
        // restarts it.
        if (handled) {
            countDownTimer?.pause()
        }
        return handled
    }

    private fun grantReward() {
        // Both the countdown's finish and a new-user skip can get here, and this guard keeps the
        // payout to one.
        if (rewarded) {
            return
        }
        rewarded = true
        countDownTimer?.cancel()
        countDownTextView.text = if (rewardLabel != null) "免广告已领取" else "奖励已领取"
        rewardListener?.onRewardVerify()
        // Finishing is handed to the helper's finishLater, not called right away.
        scheduleFinish()
    }

    private fun notifyAdClosed() {
        if (adClosed) {
            return
        }
        adClosed = true
        rewardListener?.onAdClose()
    }

    private fun scheduleFinish() {
        rewardAdHelper?.finishLater { finish() }
    }

    private fun resizeSkipButton() {
        // 20dp is converted to pixels and applied only if the button already has layout params.
        val size = DensityUtils.dp2px(this, 20f)
        skipCloseButton.layoutParams?.let { params ->
            params.width = size
            params.height = size
            skipCloseButton.layoutParams = params
        }
    }

    companion object {
        /**
         * 开始激励广告
         */
        fun start(
            context: Context?,
            csjAdSlot: CsjAdSlot?,
            rewardConfig: RewardMaterialConfig,
            ttFeedAd: TTFeedAd,
            rewardLabel: Int,
            rewardListener: RewardAdListener?
        ) {
            // The launcher holds the data that initRewardData later takes through takePending.
            RewardAdLauncher.launch(
                context = context,
                csjAdSlot = csjAdSlot,
                rewardConfig = rewardConfig,
                ttFeedAd = ttFeedAd,
                rewardLabel = rewardLabel,
                rewardListener = rewardListener
            )
        }
    }
}
