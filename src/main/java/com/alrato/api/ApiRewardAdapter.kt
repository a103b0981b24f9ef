/*
 * Loads an own-server reward ad and, when the base class shows it, opens the reward page for it.
 * The page's show, click and close events go back to the base class, and its reward goes to the
 * reward spot.
 */
package com.alrato.api

import adloader.AdLoadCallback
import adloader.AdLoader
import android.app.Activity
import com.alrato.api.reward.BaseRewardActivity
import com.alrato.api.reward.RewardAdListener
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.reward.FastRewardSpot
import java.lang.ref.SoftReference

/** Own-server reward ad: AdLoader fetches the material, the reward page of its style plays it. */
class ApiRewardAdapter(
    reference: SoftReference<Activity>?,
    private val spot: FastRewardSpot?,
    adPos: AdPos,
    codePos: CodePos
) : BaseSupplierAdapter(reference?.let { SoftReference<Activity?>(it.get()) }, null, adPos, codePos) {
    private var model: RenderModel? = null
    private var adSlot: AdSlot? = null

    // The slot is kept because afterShow needs it alongside the model. The model arrives later,
    // and scheduleLoad then hands on to the base class.
    override fun onLoad() {
        val slot = AdSlot(codePos, adPos)
        adSlot = slot
        AdLoader.load(slot, FastAdType.REWARD.adType, null, object : AdLoadCallback {
            override fun onLoaded(apiAdModel: RenderModel) {
                model = apiAdModel
                scheduleLoad()
            }

            // The loader's integer code is passed on as a string.
            override fun onError(code: Int, desc: String?) = reportErrorCode(code.toString(), desc)
        })
    }

    override fun afterShow() {
        // Nothing opens if loading never succeeded or if onDestroy has cleared the model.
        val m = model ?: return
        val slot = adSlot ?: return
        MainThreadHolder.getHandler().post {
            // The page is looked up when the post runs on the main thread; if it is gone by then,
            // no reward page opens.
            val page = activity ?: return@post
            BaseRewardActivity.start(page, m, slot, object : RewardAdListener {
                override fun onAdShow() = exposeAd()
                override fun onAdClick(clickExtraInfo: ClickExtraInfo) = handleClick(clickExtraInfo)
                override fun onAdClose() = closeAd()
                override fun onRewardVerify() {
                    spot?.onRewardVerify(codePos)
                }
            })
        }
    }

    override fun onDestroy() {
        model = null
    }
}
