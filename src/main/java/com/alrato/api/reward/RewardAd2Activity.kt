package com.alrato.api.reward

import android.view.View
import com.homework.fastad.common.template.AdDialogs
import com.homework.fastad.common.template.AdTextFactory
import com.homework.fastad.common.template.DateUtils
import com.homework.fastad.common.template.RewardAdPresenter
import com.homework.fastad.common.tool.ViewTouchTracker
import utils.getLongOr

class RewardAd2Activity : BaseAdActivity() {

    var countdown: Long = 0L
    var adStarted = false
    var pendingRewardClose = false
    private val presenter by lazy {
        RewardAdPresenter(
            activity = this,
            rewardConfig = getRewardConfig(),
            isDialogShowing = { currentDialog?.isShowing == true },
            onResumeAd = {
                videoLayout?.onResume()
                adPlayback?.onAdResume()
            },
            onPauseAd = {
                videoLayout?.onPause()
                adPlayback?.onAdPause()
            },
            // Shows the exit dialog once a deferred close is pending and the reward is done
            onHandlePendingReward = {
                if (pendingRewardClose && isRewardFinished()) {
                    // The flag is cleared before the dialog is shown, so a second callback can't
                    // open the exit dialog twice.
                    pendingRewardClose = false
                    showExitDialog()
                    true
                } else {
                    false
                }
            }
        )
    }

    // ========== 类型覆写 ==========
    override val rewardType = 2

    // ========== 生命周期 ==========
    override fun onAdLoaded() {
        adImage?.visibility = View.GONE
        showAdContainer(true)
        setupViews()
    }

    /**
     * The presenter is released before the base class tears down the activity.
     */
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        presenter.onWindowFocusChanged(hasFocus)
    }

    // ========== 初始化 ==========
    fun setupViews() {
        // A missing duration falls back to 0 seconds.
        countdown = getBrowseConfig().browseClickDuration.getLongOr(0L)
        updateCountdownText(countdown)

        // Once the reward is finished, taps on the click area do nothing.
        getClickArea().setOnClickListener {
            if (!isRewardFinished()) {
                showRewardDialog(countdown)
                getRewardListener()?.onRewardStart()
            }
        }

        val job = DateUtils.startCountdown(
            timeSeconds = countdown,
            onTick = { remaining ->
                countdown = remaining
                updateCountdownText(remaining)
            },
            onFinish = {
                countdown = 0
                startRewardCountdown()
            }
        )
        // The countdown job is handed to bindCountdown, which takes charge of it from here.
        bindCountdown(job)
        adPlayback?.onAdLoad()
    }

    fun updateCountdownText(seconds: Long) {
        countdownTextView()?.text = if (rewardPair != null) {
            "${seconds}秒后点击广告获取${rewardPair?.first}时长"
        } else {
            "${seconds}s后点击广告直接领奖励"
        }
    }

    fun startRewardCountdown() {
        // Several paths reach here: the countdown's onFinish, and the new-user branch of
        // showRewardDialog. The flag makes the second call a no-op, so onAdStart and the click
        // dialog fire only once.
        if (adStarted) return
        adStarted = true
        adPlayback?.onAdStart()
        countdownTextView()?.text = if (rewardPair != null) "领取免广告时长" else "点击广告直接拿奖励"
        refreshButtons()
        showClickRewardDialog()
    }

    // ========== 对话框 ==========
    fun showRewardDialog(seconds: Long) {
        if (isFinishing || isDestroyed) return
        // During the new-user reward period the countdown dialog is skipped and the reward flow
        // starts at once; the flag is recorded on the ad position.
        if (isNewUserRewardPeriod()) {
            getAdInfo().adCodePos.gotNewUserRewardPeriod = true
            startRewardCountdown()
            return
        }
        // Keeps a second tap from stacking another dialog on the one already showing.
        if (currentDialog?.isShowing == true) return
        val view = getDialogAnchorView()
        val content = AdTextFactory.buildCountdownText(seconds, rewardPair, adConfig)
        val sure = if (rewardPair != null) "领取免广告时长" else "继续领奖励"
        val cancel = if (rewardPair != null) "放弃领取免广告" else "放弃奖励"

        AdDialogs.buildRewardDialog(view, content, -40, sure, cancel) {
            resetAdState()
            finish()
        }.setOnClickListener { resetAdState(); videoLayout?.onResume(); adPlayback?.onAdResume() }

        // The ad is paused while the dialog is up; the dialog's click listener resumes both the
        // layout and the playback.
        videoLayout?.onPause()
        adPlayback?.onAdPause()
    }

    // ========== 奖励验证 ==========
    fun onRewardVerified(viewReward: Boolean) {
        // Ignores touches before the countdown has ended and any repeat verification after the
        // reward is finished, so the reward listener is told only once.
        if (!adStarted || isRewardFinished()) return

        rewardGranted = true
        val adPlayback = adPlayback
        adPlayback?.onAdStart()

        resetAdState()

        countdownTextView()?.text = if (rewardPair != null) "免广告已领取" else "奖励已领取"
        refreshButtons()

        getRewardListener()?.onRewardVerify()
        // With viewReward set, the exit dialog is deferred: the presenter's pending-reward
        // callback shows it later, once isRewardFinished() holds, and clears the flag.
        if (viewReward) {
            pendingRewardClose = true
            presenter.startPendingClose()
        } else {
            showExitDialog()
        }
    }

    fun showExitDialog() {
        if (isFinishing || isDestroyed) return
        resetAdState()
        val view = getDialogAnchorView()
        AdDialogs.buildExitDialog(view, rewardPair, adConfig)
            .setOnClickListener { resetAdState(); finish() }
        videoLayout?.onPause()
    }

    fun showClickRewardDialog() {
        if (isFinishing || isDestroyed) return
        val view = getDialogAnchorView()
        val content = AdTextFactory.buildClickText(rewardPair, adConfig)
        val sure = if (rewardPair != null) "领取免广告时长" else "点击广告拿奖励"
        val cancel = if (rewardPair != null) "放弃领取免广告" else "放弃奖励"
        val tips = "忘记领奖励啦"
        AdDialogs.buildClickDialog(view, content, 0, sure, cancel, tips) {
            resetAdState()
            finish()
        }.also { tracked ->
            ViewTouchTracker.trackMotion(tracked) { motion ->
                if (adStarted && !isRewardFinished()) {
                    resetAdState()
                    reportAdClick(positionId = 1, subPositionId = 0, motion = motion)
                    onRewardVerified(isRewardVerifyEnabled())
                }
            }
        }
        videoLayout?.onPause()
    }
}
