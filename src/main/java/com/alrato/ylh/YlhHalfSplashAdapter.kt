/*
 * Turns a native ad load into a half-screen splash ad within the base splash adapter's load, show
 * and destroy lifecycle. loadAd asks the aliased native loader for an ad, wraps the returned data
 * and render model in a YlhSplashAd and stores its ecpm. showAd and destroyAd use that stored ad,
 * so they do nothing until a load has succeeded. Display callbacks are passed to the base class's
 * report methods, and render outcomes are also logged as events 1000 or 1001. Bidding token
 * requests and bidding results are handed to YlhAdUtils.
 */
package com.alrato.ylh

import bidding.BiddingResult
import com.homework.fastad.model.local.ClickExtraInfo
import android.app.Activity
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.BaseSplashAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.splash.SplashAdListener
import com.homework.fastad.util.AdCallback
import com.homework.fastad.util.AdLogger
import com.qq.e.ads.nativ.NativeUnifiedADData
import java.lang.ref.SoftReference
import ylhnative.NativeLoadListener as LoadCallback
import ylhnative.YlhNativeLoader as SplashLoader
import listener.AdActionListener
import com.alrato.ylh.half.splash.YlhSplashAd

class YlhHalfSplashAdapter(
    reference: SoftReference<Activity>?,
    listener: SplashAdListener?,
    adPos: AdPos, codePos: CodePos
) : BaseSplashAdapter(reference, listener, adPos, codePos) {

    /**
     * Stays null until onAdLoaded fires, which is why every use goes through a null-safe call.
     */
    private var splashAd: YlhSplashAd? = null

    /**
     * Remains 0 until a load succeeds, so getEcpm returns 0 before loading or after an error.
     */
    private var ecpm: Int = 0

    override fun loadAd() {
        val adSlot = AdSlot(codePos, adPos)
        SplashLoader.load(
            adSlot,
            false,
            activity,
            null,
            object : LoadCallback {
                override fun onAdLoaded(adData: NativeUnifiedADData, adModel: RenderModel) {
                    // Both fields are set before onAdLoaded() notifies the base adapter, so a
                    // showAd or getEcpm call that follows sees the loaded ad.
                    ecpm = adData.ecpm
                    splashAd = YlhSplashAd(adData, adModel, adSlot)
                    onAdLoaded()
                }

                override fun onError(code: Int, message: String?) {
                    reportError(code, message)
                }
            })
    }

    override fun destroyAd() {
        // The field is not cleared here, so splashAd still refers to the ad after destroy4 runs.
        splashAd?.destroy4()
    }

    override fun showAd() {
        splashAd?.showAdView(activity, object : AdActionListener {

            override fun onAdShow() {
                reportShow()
            }

            // This goes to splashListener directly rather than through a report method, and does
            // nothing when no listener was supplied.
            override fun onVipAdFreeClick() {
                splashListener?.onVipClick()
            }

            /**
             * 广告点击回调
             * @param clickExtraInfo 点击额外信息
             */
            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                reportClick(clickExtraInfo)
            }

            override fun onAdTimeOver() {
                reportTimeOver()
            }


            /**
             * 广告渲染失败回调
             * @param errCode 错误码
             * @param message 错误信息
             */
            override fun onRenderFail(errCode: Int, message: String) {
                AdLogger.logEvent(
                    1001,
                    codePos,
                    adPos,
                    FastAdType.SPLASH,
                    message
                )
                // Render failure goes through reportError after the 1001 report, so the base
                // adapter sees it as an error with the prefixed message.
                reportError(errCode, "渲染失败 ： " + message)
            }

            /**
             * 广告渲染成功回调
             */
            override fun onRenderSuccess() {
                // A successful render is only logged; the base adapter learns of display through
                // onAdShow.
                AdLogger.logEvent(
                    1000,
                    codePos,
                    adPos,
                    FastAdType.SPLASH,
                    renderMessage
                )
            }

            /**
             * 广告跳过回调
             */
            override fun onSkippedAd() {
                reportSkip()
            }

        })
    }

    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        // The token comes back through callback from YlhAdUtils.
        YlhAdUtils.getBiddingToken(callback)
    }

    override fun getEcpm(): Int {
        return ecpm
    }

    override fun reportBiddingResult(result: BiddingResult) {
        // A null splashAd passes through as a null bidding, so results reported before a load
        // completes still reach YlhAdUtils.
        YlhAdUtils.reportBiddingResult(splashAd?.ad, codePos, result)
    }

}
