/*
 * Runs a rewarded-ad page that counts down from the ad's browse duration and grants the reward
 * once the count reaches zero. Each tick updates the remaining-seconds field and the countdown
 * text. Tapping the close view early opens a confirm dialog that pauses the video and play timer:
 * continuing resumes both, and cancelling finishes the page. Granting is guarded by the rewarded
 * flag; it notifies the base class and the listener, then shows a rewarded dialog whose click
 * closes the page. Pause, resume, focus and destroy callbacks are forwarded to a lazily built
 * AdLifecycleController.
 */
package com.alrato.api.reward;

import android.app.Dialog;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.homework.fastad.common.player.BaseVideoPlayLayout;
import com.homework.fastad.common.template.AdLifecycleController;
import com.homework.fastad.common.template.CountdownFactory;
import com.homework.fastad.common.template.RewardDialogHelper;
import com.homework.fastad.common.template.RewardTextBuilder;
import com.homework.fastad.util.PlayTimer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;

public final class RewardAd1Activity extends BaseRewardActivity {

    // Seconds left until the reward can be claimed
    public long remainingSeconds;

    /**
     * The controller is built on first access, so the ad container is read only when a lifecycle
     * callback first needs the controller.
     */
    public final Lazy adController$delegate = LazyKt.lazy(() -> createAdController2(RewardAd1Activity.this));

    public RewardAd1Activity() {
        super();
    }

    public static final AdLifecycleController createAdController2(final RewardAd1Activity activity) {
        // The controller gets the ad container, a dialog-visibility check, and resume and pause
        // callbacks; the last argument is null.
        return new AdLifecycleController(activity, activity.getAdContainer(), () -> isDialogShowing(activity),
                () -> resumePlayback(activity), () -> pausePlayback(activity), null);
    }

    /**
     * True only when a dialog exists and is currently showing; passed to the controller as its
     * dialog check.
     */
    public static final boolean isDialogShowing(RewardAd1Activity activity) {
        Dialog dialog = activity.getDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Video layout and play timer are null-checked separately, so either may be absent; Unit is
     * returned because this serves as a Kotlin function callback.
     */
    public static final Unit resumePlayback(RewardAd1Activity activity) {
        BaseVideoPlayLayout videoLayout = activity.getVideoPlayLayout();
        if (videoLayout != null) {
            videoLayout.onResume();
        }
        PlayTimer playTimer = activity.getPlayTimer();
        if (playTimer != null) {
            playTimer.resume();
        }
        return Unit.INSTANCE;
    }

    public static final Unit pausePlayback(RewardAd1Activity activity) {
        BaseVideoPlayLayout videoLayout = activity.getVideoPlayLayout();
        if (videoLayout != null) {
            videoLayout.onPause();
        }
        PlayTimer playTimer = activity.getPlayTimer();
        if (playTimer != null) {
            playTimer.pause();
        }
        return Unit.INSTANCE;
    }

    @Override
    public int getStyleType() {
        return 1;
    }

    @Override
    public void buildAd() {
        // The ad info's browse duration is used directly as the countdown length in seconds.
        startCountdown(getAdInfo().browseDuration);
    }

    /**
     * Any running timer is stopped first so restarting the countdown leaves no earlier timer
     * counting.
     */
    public final void startCountdown(long seconds) {
        PlayTimer playTimer = getPlayTimer();
        if (playTimer != null) {
            playTimer.stop();
        }
        // The field is set before the text and click listener, so an immediate close tap already
        // sees the starting value.
        this.remainingSeconds = util.MathUtils.atLeast(seconds, 0L);
        updateCountdownText(this.remainingSeconds);
        getCloseView().setOnClickListener(v -> onRewardClick(this, v));
        // The countdown reports every remaining value to onRemainingSecondsChanged and calls
        // onCountdownFinished at the end.
        setCountdownJob(CountdownFactory.INSTANCE.countdown(this.remainingSeconds,
                l -> onRemainingSecondsChanged(this, l),
                () -> onCountdownFinished(this)));
        PlayTimer playTimer2 = getPlayTimer();
        if (playTimer2 != null) {
            playTimer2.start();
        }
    }

    /**
     * After the reward is granted, taps are ignored; otherwise onSkipClick is still reported even
     * when showRewardDialog returns early.
     */
    public static final void onRewardClick(RewardAd1Activity activity, View it) {
        if (activity.isRewarded()) {
            return;
        }
        activity.showRewardDialog(activity.remainingSeconds);
        RewardAdListener listener = activity.getRewardAdListener();
        if (listener != null) {
            listener.onSkipClick();
        }
    }

    public static final Unit onRemainingSecondsChanged(RewardAd1Activity activity, long it) {
        // Keeping the field in step with each tick lets a later close tap show the true time left
        // in the dialog.
        activity.remainingSeconds = it;
        activity.updateCountdownText(it);
        return Unit.INSTANCE;
    }

    public static final Unit onCountdownFinished(RewardAd1Activity activity) {
        // Zeroed before granting, so the field never holds a stale count once the reward is given.
        activity.remainingSeconds = 0L;
        activity.onRewardGranted();
        return Unit.INSTANCE;
    }

    /**
     * With 5 seconds and no ad-free info the text is "5s后直接拿奖励"; with ad-free info, the pair's
     * first element is appended after the seconds text.
     */
    public final void updateCountdownText(long seconds) {
        TextView textView = getCountdownTextView();
        if (textView != null) {
            String text;
            if (getAdFreeInfo() != null) {
                Pair pair = getAdFreeInfo();
                text = seconds + "秒后，可以获取" + (pair != null ? (String) pair.getFirst() : null);
            } else {
                text = seconds + "s后直接拿奖励";
            }
            textView.setText(text);
        }
    }

    /**
     * Returns without action while finishing or destroyed, or while a dialog is already showing.
     */
    public final void showRewardDialog(long seconds) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Dialog dlg = getDialog();
        if (dlg != null && dlg.isShowing()) {
            return;
        }
        // In the new-user reward period no dialog appears: the ad code position is flagged and the
        // reward is granted at once.
        if (isNewUserRewardPeriod()) {
            getAdData().getAdCodePos().gotNewUserRewardPeriod = true;
            onRewardGranted();
            return;
        }
        View contentLayout = getContentLayout();
        RewardDialogHelper dialogHelper = RewardDialogHelper.INSTANCE;
        SpannableString remainingText = RewardTextBuilder.INSTANCE.buildRemainingText(seconds, getAdFreeInfo(),
                BaseRewardActivity.Companion.getTemplateStyle());
        String sureText = getAdFreeInfo() != null ? "领取免广告时长" : "继续领奖励";
        String cancelText = getAdFreeInfo() != null ? "放弃领取免广告" : "放弃奖励";
        // The cancel callback finishes the page; the returned view's click handler is the continue
        // action.
        dialogHelper.showConfirmDialog(contentLayout, remainingText, -40, sureText, cancelText, null,
                () -> finishActivity(this))
                .setOnClickListener(v -> onContinueClick(this, v));
        // Playback and timer are paused only after the dialog is requested, and resumed by
        // onContinueClick.
        BaseVideoPlayLayout videoLayout = getVideoPlayLayout();
        if (videoLayout != null) {
            videoLayout.onPause();
        }
        PlayTimer playTimer = getPlayTimer();
        if (playTimer != null) {
            playTimer.pause();
        }
    }

    public static final Unit finishActivity(RewardAd1Activity activity) {
        // The dialog is dismissed before finishing the page.
        activity.dismissDialog(false);
        activity.finish();
        return Unit.INSTANCE;
    }

    public static final void onContinueClick(RewardAd1Activity activity, View it) {
        activity.dismissDialog(false);
        BaseVideoPlayLayout videoLayout = activity.getVideoPlayLayout();
        if (videoLayout != null) {
            videoLayout.onResume();
        }
        PlayTimer playTimer = activity.getPlayTimer();
        if (playTimer != null) {
            playTimer.resume();
        }
    }

    public final void onRewardGranted() {
        // The flag is set before any side effects, so a second call, from the countdown or the
        // new-user path, returns at once.
        if (isRewarded()) {
            return;
        }
        setRewarded(true);
        PlayTimer playTimer = getPlayTimer();
        if (playTimer != null) {
            playTimer.stop();
        }
        this.dismissDialog(false);
        TextView textView = getCountdownTextView();
        if (textView != null) {
            textView.setText(getAdFreeInfo() != null ? "免广告已领取" : "奖励已领取");
        }
        notifyRewarded();
        RewardAdListener listener = getRewardAdListener();
        if (listener != null) {
            listener.onRewardVerify();
        }
        // Runs last, after the listener has been told about the reward.
        showCloseButton();
    }

    public final void showCloseButton() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Any confirm dialog is dismissed first so the rewarded dialog replaces it; the timer was
        // already stopped in onRewardGranted.
        this.dismissDialog(false);
        RewardDialogHelper.INSTANCE.showRewardedDialog(getContentLayout(), getAdFreeInfo(),
                BaseRewardActivity.Companion.getTemplateStyle()).setOnClickListener(v -> onCloseClick(this, v));
        BaseVideoPlayLayout videoLayout = getVideoPlayLayout();
        if (videoLayout != null) {
            videoLayout.onPause();
        }
    }

    public static final void onCloseClick(RewardAd1Activity activity, View it) {
        activity.dismissDialog(false);
        activity.finish();
    }

    public final AdLifecycleController getAdController() {
        return (AdLifecycleController) adController$delegate.getValue();
    }

    @Override
    public void onDestroy() {
        // The controller is released before the base teardown runs; a page that finished in
        // onCreate (no pending ad) never built one, nor the ad container it would read.
        if (adController$delegate.isInitialized()) {
            getAdController().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This call creates the controller on first use if it does not exist yet.
        getAdController().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getAdController().onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getAdController().onWindowFocusChanged(hasFocus);
    }
}
