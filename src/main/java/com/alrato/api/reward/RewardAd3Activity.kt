/*
 * Runs a reward-ad screen where the user must click the ad and browse for a required number of
 * seconds before the reward is granted. A delayed remind runnable and the close button open one of
 * three dialogs: remind, clicked-skip or got-reward. createDialogView records the active one in
 * dialogType and a fresh DialogState, and resetDialogState cancels it. Pausing, losing focus or a
 * dialog losing focus sets needsResume. Resuming or regaining focus posts checkRunnable 200 ms
 * later, which adds elapsed play time to playedDuration and then grants the reward or shows the
 * clicked-skip dialog.
 */
package com.alrato.api.reward

import android.view.View
import com.homework.fastad.common.template.CountdownFactory
import com.homework.fastad.common.template.RewardDialogHelper as DialogTemplate
import com.homework.fastad.common.template.RewardTextBuilder as TextTemplate
import com.homework.fastad.util.AdLogger as Logger
import debug.AppDebug

class RewardAd3Activity : BaseRewardActivity() {
    /**
     * Token for the dialog currently tracked; it is replaced in createDialogView and flagged
     * cancelled so focus listeners of older dialogs stop scheduling checks.
     */
    private var dialogState: DialogState? = null
    /**
     * Becomes true once a remind dialog is shown while focused; until then checkRewardState only
     * reposts the remind instead of judging the reward.
     */
    private var remindShown = false
    /**
     * One-shot request for checkRewardState to re-evaluate; it is cleared at the start of that
     * evaluation, so extra posted checks do nothing.
     */
    private var needsResume = false
    /**
     * Set when the remind timer fires while the window lacks focus, so checkRewardState can repost
     * it later.
     */
    private var remindDeferred = false
    private var dialogType = RewardDialogType.NONE

    private enum class RewardDialogType {
        NONE,
        REMIND,
        CLICKED_SKIP,
        GOT_REWARD
    }

    private val checkRunnable = Runnable { checkRewardState() }
    private val remindRunnable = Runnable { showRemindIfIdle() }

    override fun getStyleType() = 3

    override fun buildAd() {
        val needDuration = adInfo.clickBrowseDuration
        countdownTextView?.text = if (adFreeInfo != null) {
            "点击广告并浏览${needDuration}秒可获取${adFreeInfo?.first}"
        } else {
            "点击广告并浏览${needDuration}s后直接拿奖励"
        }
        closeView.setOnClickListener { onRemindClick() }
        // alterRemindTime is in seconds; a value of 5 waits 5000 ms before showRemindIfIdle runs.
        handler.postDelayed(remindRunnable, adInfo.alterRemindTime * 1000L)
    }

    override fun cancelRemindTimer() {
        handler.removeCallbacks(remindRunnable)
    }

    /**
     * Focus on the dialog's window also counts, so an open dialog does not block reward checks.
     */
    private fun isWindowFocused(): Boolean = hasWindowFocus() || dialog?.window?.decorView?.hasWindowFocus() == true

    private fun checkRewardState() {
        if (isFinishing || isDestroyed || !isWindowFocused()) return
        if (!needsResume) return

        val wasAdPlaying = isAdPlaying && playStartTime > 0
        needsResume = false

        // Playback resumes only when no dialog covers the screen.
        if (dialog?.isShowing != true) {
            videoPlayLayout?.onResume()
            playTimer?.resume()
        }

        // Adds the span since playStartTime; for example, a start at 10000 and a current time of
        // 16500 add 6500 ms. Zeroing playStartTime keeps the same span from being counted twice,
        // and coerceAtLeast keeps a clock step backwards from subtracting time.
        if(wasAdPlaying) {
            if(isVideoStarted) {
                val passedTime = (System.currentTimeMillis() - playStartTime).coerceAtLeast(0L)
                playedDuration += passedTime
            }
            playStartTime = 0L
        }

        if (isRewarded) {
            return
        }

        // Before any remind and without ad play, no verdict is made; a deferred remind is reposted
        // with the full delay.
        if (!remindShown && !isAdPlaying) {
            if (remindDeferred) {
                remindDeferred = false
                handler.removeCallbacks(remindRunnable)
                handler.postDelayed(remindRunnable, adInfo.alterRemindTime * 1000L)
            }
            return
        }

        // Reward and skip dialogs stay as they are. A remind dialog is cancelled and replaced by a
        // verdict. An untracked dialog that is showing blocks the verdict.
        when (dialogType) {
            RewardDialogType.CLICKED_SKIP, RewardDialogType.GOT_REWARD -> return
            RewardDialogType.REMIND -> resetDialogState()
            RewardDialogType.NONE -> if (dialog?.isShowing == true) return
        }

        // clickBrowseDuration is in seconds and playedDuration in milliseconds; with 15, at least
        // 15000 ms earns the reward.
        if (isVideoStarted && playedDuration >= adInfo.clickBrowseDuration * 1000) {
            showGotRewardDialog()
        } else {
            showClickedSkipDialog()
        }

    }


    override fun onDestroy() {
        cancelRemindTimer()
        handler.removeCallbacks(checkRunnable)
        // Stops the last dialog's focus listener from scheduling checks after destruction.
        dialogState?.cancelled = true
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        playTimer?.pause()
        needsResume = true
        handler.removeCallbacks(checkRunnable)
    }

    override fun onResume() {
        super.onResume()
        scheduleRewardCheck()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            scheduleRewardCheck()
            return
        }

        handler.removeCallbacks(checkRunnable)
        // Only when no dialog is tracked; focus changes of tracked dialogs are handled by the
        // listener in createDialogView.
        if (dialogType == RewardDialogType.NONE) {
            needsResume = true
        }
    }

    private fun scheduleRewardCheck() {
        // Removing first keeps at most one pending check, so bursts of resume and focus events
        // collapse into one run.
        handler.removeCallbacks(checkRunnable)
        handler.postDelayed(checkRunnable, 200)
    }

    private fun showRemindIfIdle() {
        if(!isAdPlaying && dialog?.isShowing != true) {
            showRemindDialog()
        }
    }

    private fun resetDialogState() {
        dialogState?.cancelled = true
        dialogState = null
        dialogType = RewardDialogType.NONE
        setCountdownVisible()
    }

    override fun startBrowseCountdown() {
        // Prevents repeated calls from restarting the countdown job or playTimer.
        if(countdownStarted) return
        val totalSeconds = adInfo.clickBrowseDuration
        val suffixText = if(adFreeInfo != null) "秒后，可以获取${adFreeInfo?.first}" else "s后直接拿奖励"
        countdownTextView?.text = "${totalSeconds}${suffixText}"

        countdownJob = CountdownFactory.countdown(
            seconds = totalSeconds.toLong(),
            onTick = { remain ->
                countdownTextView?.text = "${remain}${suffixText}"
                closeView.setOnClickListener {
                    showClickedSkipDialog(remain)
                    rewardAdListener?.onSkipClick()
                }
            },
            onFinish = {
                if(!isRewarded) showGotRewardDialog()
            }
        )
        playTimer?.start()
        countdownStarted = true
    }

    private fun showClickedSkipDialog(countSecond: Long? = null) {
        if(isFinishing || isDestroyed) return
        if(dialog?.isShowing == true) return
        // 提前还在新用户奖励期,走新用户奖励流程
        if(isNewUserRewardPeriod()) {
            adData.adCodePos.gotNewUserRewardPeriod = true
            showGotRewardDialog()
            return
        }
        val countTotal: Long = if(countSecond != null) {
            countSecond
        } else {
            val needDuration = adInfo.clickBrowseDuration.toLong()
            // Rounds up. For example, a 15 s requirement with 6500 ms played leaves 8500 ms, shown
            // as 8500/1000+1 = 9 s.
            val remainDuration = needDuration * 1000 - playedDuration
            (remainDuration / 1000) + 1
        }
        if(isVideoStarted) {
            countdownTextView?.text = "继续看${countTotal}s直接拿奖励"
        } else {
            countdownTextView?.text = "${countTotal}s后直接拿奖励"
        }
        val dialogView = createDialogView(RewardDialogType.CLICKED_SKIP)
        if (AppDebug.isDebug()) {
            Logger.d("RewardAdBaseActivity创建一个ClickedSkipDialog")
        }

        val dialog = DialogTemplate.showConfirmDialog(
            anchor = dialogView,
            text = TextTemplate.buildRemainingText(countTotal, adFreeInfo, templateStyle),
            -40,
            sure = if(adFreeInfo != null) "领取免广告时长" else "点我回去继续计时",
            cancel = if(adFreeInfo != null) "放弃领取免广告" else "放弃奖励",
            tips = "距离奖励很近啦") {
            // The trailing lambda is the cancel action: it clears the tracked dialog and closes
            // the screen without a reward.
            resetDialogState()
            finish()
        }
        // Before the video starts, confirming simply resumes playback; afterwards it returns to
        // the ad view.
        if(!isVideoStarted) { //视频还没开始时，点击后关闭弹窗并继续播放
            dialog.setOnClickListener {
                resetDialogState()
                videoPlayLayout?.onResume()
                playTimer?.resume()
            }
        } else {
            dialog.setOnClickListener {
                onRewardClickMotion()
            }
        }
        // Time stops counting while the skip dialog is open.
        videoPlayLayout?.onPause()
        playTimer?.pause()
    }

    private fun onRewardClickMotion() {
        resetDialogState()
        showRewardAdView()
        // 视频已开始时，回到页面后重新检查奖励状态
        if(isVideoStarted) {
            // Ensures the check evaluates once the user comes back from the ad view.
            needsResume = true
            scheduleRewardCheck()
        }
    }

    private fun showGotRewardDialog() {
        if(isFinishing || isDestroyed) return
        // Clears the previous dialog first so its focus listener cannot schedule a check that
        // would replace this dialog.
        resetDialogState()
        playTimer?.stop()
        countdownTextView?.text = "奖励已领取"
        cancelBrowseCountdown()
        if (AppDebug.isDebug()) {
            Logger.d("RewardAdBaseActivity创建一个GotRewardDialog")
        }
        val dialogView = createDialogView(RewardDialogType.GOT_REWARD)
        val dialog = DialogTemplate.showRewardedDialog(dialogView,
            adFreeInfo,
            templateStyle)
        dialog.setOnClickListener {
            resetDialogState()
            finish()
        }
        videoPlayLayout?.onPause()
        // isRewarded makes onRewardVerify fire at most once per activity.
        if (!isRewarded) {
            isRewarded = true
            rewardAdListener?.onRewardVerify()
        }
    }

    private fun showRemindDialog() {
        if(isFinishing || isDestroyed) return
        // An unfocused window postpones the dialog; checkRewardState reposts it once focus
        // returns.
        if(!isWindowFocused()) {
            remindDeferred = true
            return
        }

        remindDeferred = false
        val dialogView = createDialogView(RewardDialogType.REMIND)
        if (AppDebug.isDebug()) {
            Logger.d("RewardAdBaseActivity创建一个RemindDialog")
        }
        val dialog = DialogTemplate.showConfirmDialog(
            dialogView,
            text = TextTemplate.buildBrowseText(
                adInfo.clickBrowseDuration.toLong(),
                adFreeInfo,
                templateStyle
            ),
            -10,
            sure = if(adFreeInfo != null) "领取免广告时长" else "点击广告领奖励",
            cancel = if(adFreeInfo != null) "放弃领取免广告" else "放弃奖励",
            tips = "获取加速机会") {
            resetDialogState()
            finish()
        }
        // Confirming opens the ad view, just as confirming the skip dialog does.
        dialog.setOnClickListener {
            onRemindMotion()
        }
        videoPlayLayout?.onPause()
        playTimer?.pause()
    }

    private fun onRemindMotion() {
        resetDialogState()
        showRewardAdView()
        // 视频未开始时直接恢复播放，否则回到页面后重新检查奖励状态
        if (!isVideoStarted) {
            videoPlayLayout?.onResume()
            playTimer?.resume()
        } else {
            needsResume = true
            scheduleRewardCheck()
        }
    }

    /**
     * Close before the countdown starts: a remind if the ad isn't playing, otherwise the skip
     * dialog. onSkipClick is reported in both cases.
     */
    private fun onRemindClick() {
        cancelRemindTimer()
        if (!isAdPlaying) {
            showRemindDialog()
        } else {
            showClickedSkipDialog()
        }
        rewardAdListener?.onSkipClick()
    }

    /**
     * Sets dialogType and a new DialogState before any dialog is shown, reads the focus of the
     * window held in the dialog property at this moment, and returns contentLayout as the anchor
     * view.
     */
    private fun createDialogView(type: RewardDialogType): View {
        val state = DialogState()
        dialogType = type
        dialogState = state
        val dialogView = contentLayout

        val initialFocused = dialog
            ?.window
            ?.decorView
            ?.hasWindowFocus() == true
        state.windowFocused = initialFocused
        // remindShown is set here only if that window already has focus; otherwise the listener
        // sets it when focus arrives.
        if (type == RewardDialogType.REMIND && initialFocused) {
            remindShown = true
        }

        dialog?.window?.decorView?.let { decorView ->
            decorView.viewTreeObserver?.addOnWindowFocusChangeListener { hasFocus ->
                if (hasFocus) {
                    // Resumes checking when this dialog's window had focus before or a resume is
                    // pending, unless the dialog has since been cancelled.
                    val shouldResume = state.windowFocused || needsResume
                    if (type == RewardDialogType.REMIND) {
                        remindShown = true
                    }
                    state.windowFocused = true
                    if (shouldResume && !state.cancelled) {
                        scheduleRewardCheck()
                    }
                } else if (state.windowFocused && !state.cancelled) {
                    needsResume = true
                    handler.removeCallbacks(checkRunnable)
                }
            }
        }

        return dialogView
    }

    /**
     * Per-dialog flags read by that dialog's focus listener: whether its window has had focus, and
     * whether it was superseded.
     */
    private class DialogState {
        var windowFocused: Boolean = false
        var cancelled: Boolean = false
    }

    companion object
}
