/*
 * Adapts an interstitial ad to InterstitialCustomAdapter. loadAd requests an INTERSTITIAL ad from
 * AdLoader with an unsized slot and no load params. On success it stores the wrapped
 * InterstitialAd and signals onAdLoaded. showAd shows that stored ad and maps its show, click,
 * render and close events onto the base class's report methods. A successful render only logs an
 * event, since no view is handed back.
 */
package com.alrato.api

import android.app.Activity
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.InterstitialCustomAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdLogger
import java.lang.ref.SoftReference
import interstitialad.InterstitialAd
import adloader.AdLoadCallback
import adloader.AdLoader
import adlistener.InterstitialInteractionListener
import com.homework.fastad.model.local.ClickExtraInfo
import interstitialadinfo.InterstitialAdInfo

class ApiInterstitialAdapter(
    codePosReference: SoftReference<Activity>?,
    adInfo: InterstitialAdInfo?,
    adPos: AdPos,
    codePos: CodePos
) : InterstitialCustomAdapter(codePosReference, adInfo, adPos, codePos) {
    /**
     * Null until a successful load; destroyAd does not reset it.
     */
    @JvmField
    var interstitialAd: InterstitialAd? = null

    override fun loadAd() {
        // 1. 构建类
        val adSlot = AdSlot(codePos, adPos)

        // 2. 调用SDKloader
        AdLoader.load(adSlot, FastAdType.INTERSTITIAL.adType, null, object : AdLoadCallback {
            override fun onLoaded(apiAdModel: RenderModel) {
                // Stored before onAdLoaded so that a showAd triggered by the loaded signal finds
                // the ad.
                setInterstitialAd(InterstitialAd(apiAdModel, adSlot))
                onAdLoaded()
            }

            override fun onError(code: Int, desc: String?) {
                reportError(code, desc)
            }
        })
    }

    override fun destroyAd() {
        // The reference survives destroy, so a later showAd would still call show on the destroyed
        // ad.
        interstitialAd?.destroy()
    }

    override fun showAd() {
        // With no loaded ad the safe call skips show, and no events are reported.
        interstitialAd?.show(activity, object : InterstitialInteractionListener {
            override fun onAdShow() {
                reportShow()
            }

            override fun onAdRenderFail(code: Int, message: String) {
                AdLogger.logEvent(
                    1001,
                    codePos,
                    adPos,
                    FastAdType.INTERSTITIAL,
                    message
                )
                // Event 1001 keeps the raw message, while reportError gets it with a prefix.
                reportError(code, "渲染失败 ： $message")
            }

            override fun onAdRenderSuccess() {
                AdLogger.logEvent(
                    1000,
                    codePos,
                    adPos,
                    FastAdType.INTERSTITIAL,
                    renderMessage
                )
            }

            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                reportClick(clickExtraInfo)
            }

            override fun onAdClosed() {
                // Closing is reported through reportClose rather than the closeAd call the flow
                // adapter makes.
                reportClose()
            }
        })
    }

    fun setInterstitialAd(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }
}
