/*
 * Adapts a native unified ad loaded through YlhNativeLoader to the flow-express adapter contract.
 * loadAd builds an AdSlot and, on success, stores the ad's ecpm and a YlhFlowAdHolder before
 * calling the base onAdLoaded. showAd renders through that holder and turns its listener events
 * into the base report calls and view attachment. Bidding goes through YlhAdUtils using the
 * holder's bidding value, so showAd and reportBiddingResult both depend on an earlier successful
 * load.
 */
package com.alrato.ylh

import android.app.Activity
import android.view.View
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.FlowExpressCustomAdapter
import com.homework.fastad.flow.multi.RefreshChildType
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdCallback
import com.qq.e.ads.nativ.NativeUnifiedADData
import java.lang.ref.SoftReference
import ylhflow.YlhFlowAdHolder
import ylhnative.NativeLoadListener
import ylhnative.YlhNativeLoader
import adlistener.FlowExpressListener
import bidding.BiddingResult
import com.homework.fastad.model.local.ClickExtraInfo
import flowadinfo.AdInfo

class YlhHalfFlowExpressAdapter(
    ref: SoftReference<Activity>?,
    config: AdInfo?,
    adPos: AdPos,
    codePos: CodePos
) : FlowExpressCustomAdapter(ref, config, adPos, codePos) {

    /**
     * Copied from the loaded ad, so getEcpm returns 0 until a load succeeds.
     */
    private var ecpm: Int = 0
    /**
     * Carries the loaded ad from loadAd to showAd; it is null before a load, after a failed load,
     * and after destroyAd.
     */
    private var adHolder: YlhFlowAdHolder? = null

    override fun loadAd() {
        val slot = AdSlot(codePos, adPos).apply {
            // Width and height fall back to 0 when adInfo is null.
            this.width = adInfo?.getWidth() ?: 0
            this.height = adInfo?.getHeight() ?: 0
        }
        // isExpress comes from the base class, and the fourth argument is passed as null.
        YlhNativeLoader.load(slot, isExpress, activity, null,
            object : NativeLoadListener {
                override fun onAdLoaded(adData: NativeUnifiedADData, adModel: RenderModel) {
                    ecpm = adData.ecpm
                    // The holder is stored before onAdLoaded is called, so a showAd made in
                    // response already finds it.
                    this@YlhHalfFlowExpressAdapter.adHolder = YlhFlowAdHolder(adData, adModel, slot)
                    // Whether the slot renders as a double-column express item
                    codePos.isDoubleExpress = RefreshChildType.isDoubleExpress(adInfo?.getDoubleExpressCode())
                    onAdLoaded()
                }

                override fun onError(code: Int, message: String?) {
                    this@YlhHalfFlowExpressAdapter.reportError(code, message)
                }

            })
    }

    override fun destroyAd() {
        // Clearing the field makes later showAd calls do nothing, and reportBiddingResult then
        // passes a null bidding value.
        adHolder?.release()
        adHolder = null
    }

    override fun showAd() {
        // When no ad has loaded, the show call is skipped and none of the listener events fire.
        val holder = adHolder
        holder?.show(activity, object : FlowExpressListener {
            override fun onExposure() {
                this@YlhHalfFlowExpressAdapter.reportShow()
            }

            override fun onClick(clickExtraInfo: ClickExtraInfo) {
                this@YlhHalfFlowExpressAdapter.reportClick(clickExtraInfo)
            }

            override fun onRenderFail(code: Int, message: String) {
                AdLogger.logEvent(
                    1001,
                    codePos, adPos, FastAdType.FLOW,
                    message
                )
                this@YlhHalfFlowExpressAdapter.reportError(code, message)
            }

            override fun onAdClose() {
                this@YlhHalfFlowExpressAdapter.closeAd()
            }

            override fun onAdRenderSuccess(view: View?) {
                AdLogger.logEvent(
                    1000,
                    codePos, adPos, FastAdType.FLOW, renderMessage
                )
                // The view may be null, in which case both bindAdView and addADView receive null.
                this@YlhHalfFlowExpressAdapter.adInfo?.bindAdView(codePos, view)
                addADView(view)
            }

        })
    }

    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        // codePos is not used; only the callback is handed to YlhAdUtils.
        YlhAdUtils.getBiddingToken(callback)
    }

    override fun getEcpm(): Int = ecpm

    override fun reportBiddingResult(result: BiddingResult) {
        YlhAdUtils.reportBiddingResult(adHolder?.bidding, codePos, result)
    }

    override fun onReleaseResources() {
        // Unlike destroyAd, this calls destroy and leaves adHolder set.
        adHolder?.destroy()
    }
}
