package com.alrato.ylh

import adinfo.BiddingResult
import adinfo.ClickExtraInfo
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
import loader.BiddingAd
import loader.LoadCallback
import loader.SplashLoader
import render.RenderCallback
import splashad.YlhSplashAd

class YlhHalfSplashAdapter(
    reference: SoftReference<Activity>?,
    listener: SplashAdListener?,
    adPos: AdPos, codePos: CodePos
) : BaseSplashAdapter(reference, listener, adPos, codePos) {

    private var splashAd: YlhSplashAd? = null

    private var ecpm: Int = 0

    override fun load() {
        val adSlot = AdSlot(codePos, adPos)
        SplashLoader.load(
            adSlot,
            reference,
            getActivity(),
            null,
            object : LoadCallback {
                override fun onLoaded(adData: NativeUnifiedADData, adModel: RenderModel) {
                    // ecpm is captured here so getEcpm returns 0 until a load succeeds; a failed
                    // load leaves the previous value in place.
                    ecpm = adData.ecpm
                    splashAd = YlhSplashAd(adData = adData, adModel = adModel, adSlot = adSlot)
                    notifyLoaded()
                }

                override fun onError(code: Int, message: String) {
                    notifyError(code, message)
                }
            })
    }

    override fun destroy() {
        // Only the last loaded ad is released; a second load replaces splashAd without releasing
        // the earlier one.
        splashAd?.release()
    }

    override fun show() {
        // show does nothing when no ad has loaded, so no callback reaches the listener in that
        // case.
        splashAd?.show(getActivity(), object : RenderCallback {

            override fun onExposed() {
                notifyExposed()
            }

            override fun onClosed() {
                // Closing the rendered ad is forwarded to the listener as onAdShow, while
                // onPendingClose below is what forwards onAdClose.
                getListener()?.onAdShow()
            }

            /**
             * 广告点击回调
             * @param clickExtraInfo 点击额外信息
             */
            override fun onClicked(clickExtraInfo: ClickExtraInfo) {
                notifyClicked(clickExtraInfo)
            }

            override fun onPendingClose() {
                getListener()?.onAdClose(codePos)
            }


            /**
             * 广告渲染失败回调
             * @param errCode 错误码
             * @param message 错误信息
             */
            override fun onRenderFail(errCode: Int, message: String) {
                AdLogger.report(
                    1001,
                    codePos,
                    adPos,
                    FastAdType.SPLASH,
                    message
                )
                // Render failure goes through notifyError after the 1001 report, so the base
                // adapter sees it as an error with the prefixed message.
                notifyError(errCode, "渲染失败 ： " + message)
            }

            /**
             * 广告渲染成功回调
             */
            override fun onRenderSuccess() {
                AdLogger.report(
                    1000,
                    codePos,
                    adPos,
                    FastAdType.SPLASH,
                    getRenderMessage()
                )
            }

            /**
             * 广告跳过回调
             */
            override fun onSkippedAd() {
                getListener()?.onAdSkip(codePos)
            }

        })
    }

    override fun requestBiddingToken(codePos: CodePos, callback: AdCallback) {
        // The bidding token comes from YlhAdUtils for every slot; the given codePos is not used.
        YlhAdUtils.getBiddingToken(callback)
    }

    override fun getEcpm(): Int {
        return ecpm
    }

    override fun reportBiddingResult(result: BiddingResult) {
        // The upcast to BiddingAd lets a null splashAd pass through as a null bidding, so results
        // reported before a load completes still reach YlhAdUtils.
        val biddingAd: BiddingAd? = splashAd
        YlhAdUtils.reportBiddingResult(biddingAd?.getBidding(), codePos, result)
    }

}
