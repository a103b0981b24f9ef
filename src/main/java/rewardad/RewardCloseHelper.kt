package rewardad

import android.app.Activity
import android.view.View
import com.homework.fastad.common.template.RewardDialogHelper
import com.homework.fastad.common.template.RewardTextBuilder

/**
 * The CSJ reward page's dialogs: a close before the reward asks first (go on, or give the reward
 * up), and once the reward is given a dialog tells so and its button ends the page.
 */
class RewardCloseHelper(private val activity: Activity, private val rewardLabel: Pair<String, *>?) {
    private val anchor: View? get() = activity.findViewById(android.R.id.content)

    fun isDialogShowing(): Boolean = RewardDialogHelper.currentDialog(anchor)?.isShowing == true

    /** Asks before closing with countdown seconds left: "go on" runs onCancel, giving up runs onConfirm. True when it asked. */
    fun tryClose(countdown: Long, onCancel: () -> Unit, onConfirm: () -> Unit): Boolean {
        val anchor = anchor ?: return false
        if (isDialogShowing()) return false
        val text = RewardTextBuilder.buildRemainingText(countdown, rewardLabel, 1)
        val sure = if (rewardLabel != null) "领取免广告时长" else "继续领奖励"
        val cancel = if (rewardLabel != null) "放弃领取免广告" else "放弃奖励"
        RewardDialogHelper.showConfirmDialog(anchor, text, -40, sure, cancel, null) {
            dismiss()
            onConfirm()
        }.setOnClickListener {
            dismiss()
            onCancel()
        }
        return true
    }

    /** The reward is given: the dialog says so and its button runs finish. */
    fun finishLater(finish: () -> Unit) {
        val anchor = anchor ?: return finish()
        RewardDialogHelper.showRewardedDialog(anchor, rewardLabel, 1).setOnClickListener {
            dismiss()
            finish()
        }
    }

    fun release() = dismiss()

    private fun dismiss() {
        RewardDialogHelper.currentDialog(anchor)?.takeIf { it.isShowing }?.dismiss()
    }
}
