/*
 * Wraps a native ad from YlhNativeLoader as an interstitial for the InterstitialCustomAdapter
 * base. loadAd stores the ad's ecpm and a YlhInterstitialAdHolder, then calls the base onAdLoaded.
 * showAd passes the activity and a listener to that holder, mapping its show, click, close and
 * render events to the base report calls. The stored holder also supplies the bidding value when
 * results are reported, so showAd and reportBiddingResult rely on an earlier successful load.
 */
package com.alrato.ylh

import android.app.Activity
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.InterstitialCustomAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdCallback
import com.qq.e.ads.nativ.NativeUnifiedADData
import java.lang.ref.SoftReference
import ylhnative.NativeLoadListener
import ylhnative.YlhNativeLoader
import ylhinterstitial.YlhInterstitialAdHolder
import adlistener.InterstitialInteractionListener
import interstitialadinfo.InterstitialAdInfo as InterstitialConfig
import bidding.BiddingResult
import com.homework.fastad.model.local.ClickExtraInfo

class YlhHalfInterstitialAdapter(
    ref: SoftReference<Activity>?,
    config: InterstitialConfig?,
    adPos: AdPos,
    codePos: CodePos
) : InterstitialCustomAdapter(ref, config, adPos, codePos) {

    /**
     * Stays 0 until a load succeeds and is returned unchanged by getEcpm.
     */
    private var ecpm: Int = 0

    /**
     * Set only in the load success callback; destroyAd destroys it but does not clear the field.
     */
    private var adHolder: YlhInterstitialAdHolder? = null

    override fun loadAd() {
        // No width or height is set on this slot, unlike in the flow adapter.
        val slot = AdSlot(codePos, adPos)
        // false sits where the flow adapter passes isExpress, and the fourth argument is null.
        YlhNativeLoader.load(slot, false, activity, null, object : NativeLoadListener {
            override fun onAdLoaded(adData: NativeUnifiedADData, adModel: RenderModel) {
                ecpm = adData.ecpm
                this@YlhHalfInterstitialAdapter.adHolder =
                    YlhInterstitialAdHolder(adData, adModel, slot)
                onAdLoaded()
            }

            override fun onError(code: Int, message: String?) {
                this@YlhHalfInterstitialAdapter.reportError(code, message)
            }

        })
    }

    override fun destroyAd() {
        adHolder?.destroy()
    }

    override fun showAd() {
        adHolder?.show(activity, object : InterstitialInteractionListener {
            override fun onAdShow() {
                this@YlhHalfInterstitialAdapter.reportShow()
            }

            // Render success is only logged here; no view is attached, in contrast to the flow
            // adapter.
            override fun onAdRenderSuccess() {
                AdLogger.logEvent(
                    1000,
                    codePos, adPos, FastAdType.INTERSTITIAL, renderMessage
                )
            }

            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                this@YlhHalfInterstitialAdapter.reportClick(clickExtraInfo)
            }

            override fun onAdRenderFail(code: Int, message: String) {
                AdLogger.logEvent(
                    1001,
                    codePos, adPos, FastAdType.INTERSTITIAL, message
                )
                // Unlike errors from loading, a render failure reports the render message with a
                // fixed prefix.
                reportError(code, "渲染失败 ： $message")
            }

            override fun onAdClosed() {
                // Closing is reported through reportClose, whereas the flow adapter calls closeAd.
                this@YlhHalfInterstitialAdapter.reportClose()
            }

        })
    }

    override fun getEcpm(): Int {
        return ecpm
    }

    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        YlhAdUtils.getBiddingToken(callback)
    }

    override fun reportBiddingResult(result: BiddingResult) {
        // Before any load, adHolder is null, so the bidding value passed is null.
        YlhAdUtils.reportBiddingResult(adHolder?.bidding, codePos, result)
    }
}
