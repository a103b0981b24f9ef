/*
 * Loads one CSJ feed ad once the SDK has started, has the ad server draw its material, and keeps
 * the ad and the drawn model until the show. onLoad runs the chain SDK start, then loadFeedAd,
 * then CsjRequestApiAdManager.request. Only a successful drawing stores feedAd and model and calls
 * scheduleLoad; every failure along the way goes to reportErrorCode. afterShow needs both fields,
 * posts the page start to the main thread, and routes the page's events to the base adapter's
 * exposure, click, close and error reports, with the reward going to the spot.
 */
package com.alrato.csj

import android.app.Activity
import appcontext.AppContextHolder as AppContext
import callback.RenderCallback
import com.alrato.api.reward.RewardAdListener
import com.alrato.csj.half.open.CsjAdSlot
import com.alrato.csj.half.request.CsjRequestApiAdManager
import com.alrato.csj.half.reward.CsjRewardActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.model.RewardMaterialConfig
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.reward.FastRewardSpot
import com.homework.fastad.util.AdLoadListener
import java.lang.ref.SoftReference

/**
 * CSJ reward ad: loads the network's feed ad, has the ad server draw it (its reward config with
 * it), and plays it on the CSJ reward page, which counts the watch time down and gives the reward.
 */
class CsjRewardAdapter(
    reference: SoftReference<Activity>?,
    private val spot: FastRewardSpot?,
    adPos: AdPos,
    codePos: CodePos
) : BaseSupplierAdapter(reference?.let { SoftReference<Activity?>(it.get()) }, null, adPos, codePos) {
    // Set only together with model, after the server drawing succeeds; afterShow needs both.
    private var feedAd: TTFeedAd? = null
    private var model: RenderModel? = null
    // Kept so the reward page gets the same slot the load used.
    private var slot: CsjAdSlot? = null

    override fun onLoad() {
        val slot = CsjAdSlot(codePos, adPos)
        this.slot = slot
        AlraToCsjManager.initCsjSDK(object : AdLoadListener {
            override fun success() {
                // Asks for a single ad; only the first of the returned list is used.
                val request = AdSlot.Builder().setCodeId(codePos.codePosId).setAdCount(1)
                    .setAdLoadType(TTAdLoadType.LOAD).build()
                // Uses the application context when the activity is gone; with no SDK config, the
                // load ends with 9916.
                val native = AlraToCsjManager.instance.getSdkConfig()?.createAdNative(activity ?: AppContext.getApplication())
                    ?: return reportErrorCode("9916", "csj sdk not started")
                native.loadFeedAd(request, object : TTAdNative.FeedAdListener {
                    override fun onError(code: Int, msg: String?) = reportErrorCode(code.toString(), msg)

                    override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
                        // A null or empty list is reported as 9901.
                        val ad = ads?.firstOrNull() ?: return reportErrorCode("9901", "no ad")
                        CsjRequestApiAdManager.request(slot, ad, null, object : RenderCallback {
                            override fun onSuccess(model: RenderModel) {
                                feedAd = ad
                                this@CsjRewardAdapter.model = model
                                // The load counts as finished only here, once both fields hold
                                // values.
                                scheduleLoad()
                            }

                            override fun onFailure(code: Int, message: String) = reportErrorCode(code.toString(), message)
                        })
                    }
                })
            }

            // Every start failure is reported as 9916, whatever code the manager gave.
            override fun fail(code: Int, message: String) = reportErrorCode("9916", message)
        })
    }

    override fun afterShow() {
        val ad = feedAd ?: return
        val m = model ?: return
        MainThreadHolder.getHandler().post {
            // A drawing without a reward config gets a default RewardMaterialConfig.
            CsjRewardActivity.start(activity, slot, m.rewardConfig ?: RewardMaterialConfig(), ad, 0, object : RewardAdListener {
                override fun onAdShow() = exposeAd()
                override fun onAdClick(clickExtraInfo: ClickExtraInfo) = handleClick(clickExtraInfo)
                override fun onAdClose() = closeAd()
                override fun onAdError(code: Int, msg: String) = reportErrorCode(code.toString(), msg)
                override fun onRewardVerify() {
                    // With a null spot, the reward is not passed on.
                    spot?.onRewardVerify(codePos)
                }
            })
        }
    }

    // With both cleared, a later afterShow returns early.
    override fun onDestroy() {
        feedAd = null
        model = null
    }
}
