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
import admodel.BiddingResult
import admodel.ClickExtraInfo
import flowconfig.FlowExpressConfig

/**
 * Flow express adapter that loads one ad through YlhNativeLoader and keeps it in a single holder
 * until release.
 */
class YlhHalfFlowExpressAdapter(
    ref: SoftReference<Activity>?,
    config: FlowExpressConfig?,
    adPos: AdPos,
    codePos: CodePos
) : FlowExpressCustomAdapter(ref, config, adPos, codePos) {

    /**
     * Stays 0 until a load succeeds, so bidding sees 0 before that and after a failed load.
     */
    private var ecpm: Int = 0
    private var adHolder: YlhFlowAdHolder? = null

    override fun loadAd() {
        val slot = AdSlot(codePos, adPos).apply {
            // Missing adInfo gives a 0 by 0 slot.
            this.width = adInfo?.width ?: 0
            this.height = adInfo?.height ?: 0
        }
        YlhNativeLoader.load(slot, isExpress, activity, adInfo?.placementId,
            object : NativeLoadListener {
                override fun onAdLoaded(adData: NativeUnifiedADData, adModel: RenderModel) {
                    // The ecpm is stored before onLoaded() so that getEcpmValue() already returns
                    // it when the loaded callback runs.
                    ecpm = adData.ecpm
                    this@YlhHalfFlowExpressAdapter.adHolder = YlhFlowAdHolder(adData, adModel, slot)
                    // Whether the slot renders as a double-column express item
                    codePos.isDoubleExpress = RefreshChildType.isDoubleExpress(adInfo?.refreshChildType)
                    onLoaded()
                }

                override fun onError(code: Int, message: String?) {
                    this@YlhHalfFlowExpressAdapter.onError(code, message)
                }

            })
    }

    /**
     * Clearing the holder makes a later showAd() do nothing and makes bidding reports pass a null
     * bidding.
     */
    override fun release() {
        adHolder?.release()
        adHolder = null
    }

    override fun showAd() {
        // The holder is read once, so a release() during the show call cannot swap it halfway.
        val holder = adHolder
        holder?.show(activity, object : FlowExpressListener {
            override fun onExposure() {
                this@YlhHalfFlowExpressAdapter.onExposure()
            }

            override fun onClick(clickExtraInfo: ClickExtraInfo) {
                this@YlhHalfFlowExpressAdapter.onClick(clickExtraInfo)
            }

            override fun onRenderFail(code: Int, message: String) {
                AdLogger.log(
                    1001,
                    codePos, adPos, FastAdType.FLOW,
                    message
                )
                this@YlhHalfFlowExpressAdapter.onError(code, message)
            }

            override fun onAdClose() {
                this@YlhHalfFlowExpressAdapter.closeAd()
            }

            // The view may be null and is passed on unchanged to both the render notice and
            // addADView.
            override fun onAdRenderSuccess(view: View?) {
                AdLogger.log(
                    1000,
                    codePos, adPos, FastAdType.FLOW, getRenderMessage()
                )
                this@YlhHalfFlowExpressAdapter.adInfo?.notifyRenderSuccess(codePos, view)
                addADView(view)
            }

        })
    }

    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        YlhAdUtils.getBiddingToken(callback)
    }

    override fun getEcpmValue(): Int = ecpm

    /**
     * Before a load, or after release(), this passes a null bidding.
     */
    override fun reportBiddingResult(result: BiddingResult) {
        YlhAdUtils.reportBiddingResult(adHolder?.bidding, codePos, result)
    }

    /**
     * This destroys the holder but keeps the reference, unlike release(), which clears it.
     */
    override fun onReleaseResources() {
        adHolder?.destroy()
    }
}
