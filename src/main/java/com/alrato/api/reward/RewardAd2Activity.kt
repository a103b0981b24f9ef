package com.alrato.api.reward

import android.view.View
import com.homework.fastad.common.template.RewardDialogHelper as AdDialogs
import com.homework.fastad.common.template.RewardTextBuilder as AdTextFactory
import com.homework.fastad.common.template.CountdownFactory
import com.homework.fastad.common.template.AdLifecycleController as RewardAdPresenter

/**
 * Ad page of style 2: a browse countdown runs first, then the user is asked to click the ad, and
 * the click settles the reward and leads to the exit dialog.
 */
class RewardAd2Activity : BaseRewardActivity() {

    /**
     * Seconds left in the browse countdown. It starts from adInfo.browseDuration, is rewritten on
     * each tick and set to 0 on finish, so a skip dialog opened mid-countdown shows the current
     * value.
     */
    var countdown: Long = 0L
    /**
     * Set once by startRewardCountdown. onRewardVerified and the click-reward handler do nothing
     * until it is true.
     */
    var adStarted = false
    /**
     * Set only by onRewardVerified(true); the pending-reward callback below clears it when it
     * shows the exit dialog.
     */
    var pendingRewardClose = false
    /**
     * Lazy, so the presenter is built on first use, after adContainer exists, and never built for
     * a page that is destroyed without a play timer.
     */
    private val presenter by lazy {
        RewardAdPresenter(
            activity = this,
            container = adContainer,
            isDialogShowing = { dialog?.isShowing == true },
            onResumeAd = {
                videoPlayLayout?.onResume()
                playTimer?.resume()
            },
            onPauseAd = {
                videoPlayLayout?.onPause()
                playTimer?.pause()
            },
            // Shows the exit dialog once a deferred close is pending and the reward is done
            onHandlePendingReward = {
                if (pendingRewardClose && isRewarded) {
                    pendingRewardClose = false
                    showExitDialog()
                    // Returns true only when the exit dialog was shown here; otherwise false.
                    true
                } else {
                    false
                }
            }
        )
    }

    // ========== 类型覆写 ==========
    override fun getStyleType() = 2

    // ========== 生命周期 ==========
    override fun buildAd() {
        adContainer.visibility = View.VISIBLE
        setupViews()
    }

    /**
     * The presenter is released before the base class tears down the activity; a page that
     * finished in onCreate (no pending ad, so no play timer) has no ad container to build it on.
     */
    override fun onDestroy() {
        if (playTimer != null) presenter.onDestroy()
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
        // Example: a browseDuration of 15 shows "15s后点击广告直接领奖励" when adFreeInfo is null, until the
        // first tick.
        countdown = adInfo.browseDuration.toLong()
        updateCountdownText(countdown)

        adContainer.setOnClickListener {
            // Before the reward, a tap opens the skip dialog with the remaining seconds and
            // reports a skip click; after the reward, taps do nothing here.
            if (!isRewarded) {
                showRewardDialog(countdown)
                rewardAdListener?.onSkipClick()
            }
        }

        // onFinish zeroes the countdown and moves to the click stage; the job is kept in
        // countdownJob.
        val job = CountdownFactory.countdown(
            seconds = countdown,
            onTick = { remaining ->
                countdown = remaining
                updateCountdownText(remaining)
            },
            onFinish = {
                countdown = 0
                startRewardCountdown()
            }
        )
        countdownJob = job
        playTimer?.start()
    }

    fun updateCountdownText(seconds: Long) {
        // The text depends on adFreeInfo: when it is set, its first value is shown as the ad-free
        // time to be earned.
        countdownTextView?.text = if (adFreeInfo != null) {
            "${seconds}秒后点击广告获取${adFreeInfo?.first}时长"
        } else {
            "${seconds}s后点击广告直接领奖励"
        }
    }

    fun startRewardCountdown() {
        // Guard, because both the countdown finish and the new-user path in showRewardDialog call
        // this.
        if (adStarted) return
        adStarted = true
        playTimer?.stop()
        countdownTextView?.text = if (adFreeInfo != null) "领取免广告时长" else "点击广告直接拿奖励"
        refreshButtons()
        showClickRewardDialog()
    }

    // ========== 对话框 ==========
    fun showRewardDialog(seconds: Long) {
        if (isFinishing || isDestroyed) return
        // In the new-user reward period no skip dialog appears: the flag is stored on the ad
        // position and the click stage starts at once.
        if (isNewUserRewardPeriod()) {
            adData.adCodePos.gotNewUserRewardPeriod = true
            startRewardCountdown()
            return
        }
        // Keeps a second dialog from stacking on an open one.
        if (dialog?.isShowing == true) return
        val view = contentLayout
        val content = AdTextFactory.buildRemainingText(seconds, adFreeInfo, templateStyle)
        val sure = if (adFreeInfo != null) "领取免广告时长" else "继续领奖励"
        val cancel = if (adFreeInfo != null) "放弃领取免广告" else "放弃奖励"

        // The lambda closes the page; the listener on the returned object dismisses the dialog and
        // resumes the video and play timer that are paused just below.
        AdDialogs.showConfirmDialog(view, content, -40, sure, cancel, null) {
            dismissDialog()
            finish()
        }.setOnClickListener { dismissDialog(); videoPlayLayout?.onResume(); playTimer?.resume() }

        videoPlayLayout?.onPause()
        playTimer?.pause()
    }

    // ========== 奖励验证 ==========
    fun onRewardVerified(viewReward: Boolean) {
        // Skips the call before the click stage or after a reward, so a reward is settled at most
        // once.
        if (!adStarted || isRewarded) return

        isRewarded = true
        val adPlayback = playTimer
        adPlayback?.stop()

        // Closes any open dialog before the reward text and the exit dialog replace it.
        dismissDialog()

        countdownTextView?.text = if (adFreeInfo != null) "免广告已领取" else "奖励已领取"
        refreshButtons()

        rewardAdListener?.onRewardVerify()
        // With viewReward set, the exit dialog is deferred: the presenter's pending-reward
        // callback shows it later, once isRewarded holds, and clears the flag.
        if (viewReward) {
            pendingRewardClose = true
            presenter.startPendingClose()
        } else {
            showExitDialog()
        }
    }

    fun showExitDialog() {
        if (isFinishing || isDestroyed) return
        dismissDialog()
        val view = contentLayout
        AdDialogs.showRewardedDialog(view, adFreeInfo, templateStyle)
            .setOnClickListener { dismissDialog(); finish() }
        videoPlayLayout?.onPause()
    }

    fun showClickRewardDialog() {
        if (isFinishing || isDestroyed) return
        val view = contentLayout
        val content = AdTextFactory.buildClickText(adFreeInfo, templateStyle)
        val sure = if (adFreeInfo != null) "领取免广告时长" else "点击广告拿奖励"
        val cancel = if (adFreeInfo != null) "放弃领取免广告" else "放弃奖励"
        val tips = "忘记领奖励啦"
        AdDialogs.showConfirmDialog(view, content, 0, sure, cancel, tips) {
            dismissDialog()
            finish()
        }.also { tracked ->
            tracked.setOnClickListener {
                // Checks state again, because the dialog may still be open after the reward has
                // been settled.
                if (adStarted && !isRewarded) {
                    dismissDialog()
                    reportAdClick()
                    // The click opens no landing page here (the served material names none), so
                    // the reward is settled on the page at once.
                    onRewardVerified(false)
                }
            }
        }
        videoPlayLayout?.onPause()
    }
}
