package rewardad

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alrato.api.reward.RewardAdListener
import com.alrato.csj.half.open.CsjAdSlot
import com.alrato.csj.half.reward.CsjRewardActivity
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.homework.fastad.model.RewardMaterialConfig

/** Hands a loaded CSJ reward ad to its page: launch keeps it and opens CsjRewardActivity, which takes it once. */
object RewardAdLauncher {
    class Pending(
        val csjAdSlot: CsjAdSlot,
        val rewardConfig: RewardMaterialConfig,
        val ttFeedAd: TTFeedAd,
        val rewardType: Int,
        val rewardListener: RewardAdListener?
    )

    private var pending: Pending? = null

    fun launch(
        context: Context?,
        csjAdSlot: CsjAdSlot?,
        rewardConfig: RewardMaterialConfig,
        ttFeedAd: TTFeedAd,
        rewardLabel: Int,
        rewardListener: RewardAdListener?
    ) {
        if (context == null || csjAdSlot == null) return
        pending = Pending(csjAdSlot, rewardConfig, ttFeedAd, rewardLabel, rewardListener)
        val intent = Intent(context, CsjRewardActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun takePending(): Pending? = pending.also { pending = null }
}
