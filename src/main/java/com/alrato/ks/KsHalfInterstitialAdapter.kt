package com.alrato.ks

import debug.AppDebug
import adlistener.InterstitialInteractionListener
import interstitialadinfo.InterstitialAdInfo
import bidding.BiddingResult
import com.homework.fastad.model.local.ClickExtraInfo
import android.app.Activity
import android.text.TextUtils
import com.alrato.ks.half.request.KsRequestApiAdManager
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.InterstitialCustomAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdCallback
import com.homework.fastad.util.AdLoadListener
import com.homework.fastad.util.AdTrackLog
import com.homework.fastad.util.AdError2
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.Logger
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.model.NativeAdExtraData
import halfad.HalfInterstitialRender
import java.lang.ref.SoftReference

/**
 * Loading runs in stages: loadAd initializes the SDK and requests one native ad,
 * NativeAdLoadListener keeps the first ad and asks KsRequestApiAdManager for a render model, and
 * HalfRenderCallback builds the renderer and then calls onAdLoaded. Until those stages finish,
 * showAd and destroyAd do nothing, getEcpm returns 0 and reportBiddingResult is skipped.
 */
class KsHalfInterstitialAdapter(reference: SoftReference<Activity>?, loader: InterstitialAdInfo?, adPos: AdPos, codePos: CodePos) : InterstitialCustomAdapter(reference, loader, adPos, codePos) {
    private val logTag = "[KsHalfInterstitialAdapter] "

    private var scene: KsScene? = null
    private var renderer: HalfInterstitialRender? = null
    private var nativeAd: KsNativeAd? = null
    /**
     * One instance is created per adapter, and the init block turns on shake for it before any
     * scene is built from it.
     */
    private val extraData: NativeAdExtraData = NativeAdExtraData()

    init {
        extraData.setEnableShake(true)
    }

    override fun loadAd() {
        val slot = AdSlot(codePos, adPos)
        AlraToKsManager.initKsSdk(object : AdLoadListener {
            override fun fail(code: Int, message: String) {
                // A failed SDK initialization is reported with a fixed code; the code and message
                // passed to this listener are not forwarded.
                reportError(AdError2.create("9919"))
            }

            override fun success() {
                // An existing scene is reused rather than rebuilt, so a scene stored by
                // requestBidding before the load is the one the load uses.
                if (scene == null) {
                    scene = KsScene.Builder(AdTrackLog.toPosId(codePos.codePosId))
                        .adNum(1)
                        .setNativeAdExtraData(extraData)
                        .build()
                }
                val ksTemp = scene
                // The bid response is applied only when thirdInfoRes is present and its data is
                // non-empty; otherwise the ad loads without it.
                codePos.thirdInfoRes?.let {
                    if (!TextUtils.isEmpty(it.data)) {
                        ksTemp?.setBidResponseV2(it.data)
                    }
                }
                KsAdSDK.getLoadManager().loadNativeAd(scene, NativeAdLoadListener(slot))
            }
        })
    }

    override fun destroyAd() {
        renderer?.destroy()
    }

    override fun showAd() {
        // When no render model has arrived yet, renderer is null, so nothing is shown and none of
        // these callbacks fire.
        renderer?.show(activity, object : InterstitialInteractionListener {
            override fun onAdShow() {
                if (AppDebug.isDebug()) {
                    Logger.debug(logTag + "onAdShow")
                }
                reportShow()
            }

            override fun onAdRenderSuccess() {
                // The render message comes from the adapter's own state, while the failure path
                // below logs the message the renderer supplies.
                AdLogger.logEvent(1000, codePos, adPos, FastAdType.INTERSTITIAL, renderMessage)
                if (AppDebug.isDebug()) {
                    Logger.debug(logTag + "onRenderSuccess")
                }
            }

            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                if (AppDebug.isDebug()) {
                    Logger.debug(logTag + "onAdClicked")
                }
                reportClick(clickExtraInfo)
            }

            override fun onAdRenderFail(i: Int, message: String) {
                AdLogger.logEvent(1001, codePos, adPos, FastAdType.INTERSTITIAL, message)
                if (AppDebug.isDebug()) {
                    Logger.debug(logTag + "onRenderFail")
                }
                // Tell the SDK the loaded ad was never exposed
                nativeAd?.reportAdExposureFailed(0, null)
                // The message joins the tag, the renderer's numeric code and its text, so the
                // failure cause reaches the error report.
                reportError(AdError2.create("9915", logTag + i + "\uff0c " + message))
            }

            override fun onAdClosed() {
                reportClose()
            }
        })
    }

    /**
     * requestBidding may run before loadAd, so the scene it stores is the one loadAd later picks
     * up.
     */
    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        // The utility may build a new scene; keep it for the later load
        KsAdUtils.getBiddingToken(scene, codePos, callback) { ksScene -> scene = ksScene }
    }

    private inner class NativeAdLoadListener(private val slot: AdSlot) : KsLoadManager.NativeAdListener {

        override fun onError(code: Int, message: String) {
            if (AppDebug.isDebug()) {
                Logger.error(logTag + " onError ，" + code + message)
            }
            // Load errors are forwarded with the SDK's own code and message.
            reportError(code, message)
        }

        override fun onNativeAdLoad(list: MutableList<KsNativeAd>?) {
            // A null or empty list is reported with an empty message, and no ad is stored.
            if (list.isNullOrEmpty()) {
                reportErrorCode("9901", "")
                return
            }
            // Only the first ad is used, matching adNum(1); getEcpm, reportBiddingResult and the
            // render callbacks all read this stored ad.
            nativeAd = list[0]
            KsRequestApiAdManager.request(slot, nativeAd, null, HalfRenderCallback(slot))
        }
    }

    override fun getEcpm(): Int {
        return nativeAd?.ecpm ?: 0
    }

    override fun reportBiddingResult(result: BiddingResult) {
        nativeAd?.apply {
            // The ad's own methods are passed as lambdas, so KsAdUtils chooses whether to set the
            // bid price or report a lost exposure for this result.
            KsAdUtils.reportBiddingResult(codePos, result, { price, ecpm -> setBidEcpm(price, ecpm) }, { winnerPrice, lossReason -> reportAdExposureFailed(winnerPrice, lossReason) })
        }
    }

    private inner class HalfRenderCallback(private val slot: AdSlot) : callback.RenderCallback {

        override fun onSuccess(renderModel: RenderModel) {
            // The renderer is stored before onAdLoaded so that a showAd call after the load
            // notification finds it.
            renderer = HalfInterstitialRender(nativeAd, renderModel, slot)
            onAdLoaded()
        }

        override fun onFailure(i: Int, message: String) {
            // Render-model failures are passed straight to reportError; the renderer stays null,
            // so a later showAd shows nothing.
            reportError(i, message)
        }
    }
}
