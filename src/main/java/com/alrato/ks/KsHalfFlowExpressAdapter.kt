/*
 * Loads one native ad from the Ks SDK for a flow slot and shows it through a renderer built from a
 * request-API render model. loadAd initializes the SDK, builds or reuses the KsScene and loads a
 * single ad. NativeAdLoadListener stores that ad, then requestRender fetches a RenderModel, and
 * only on success creates the AdRenderer and calls onAdLoaded. showAd draws the renderer into the
 * container and forwards show, click, render-failure and close events to the base adapter's
 * reporting. nativeAd and renderer are shared state: getEcpm and reportBiddingResult read
 * nativeAd, and destroyAd clears both.
 */
package com.alrato.ks

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.FlowExpressCustomAdapter
import com.homework.fastad.flow.multi.RefreshChildType
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdCallback
import com.homework.fastad.util.AdLoadListener
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdTrackLog
import com.homework.fastad.util.AdError2
import com.homework.fastad.util.Logger
import com.alrato.ks.half.request.KsRequestApiAdManager
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.model.NativeAdExtraData
import render.AdRenderer
import interaction.AdInteractionListener
import debug.AppDebug
import bidding.BiddingResult
import com.homework.fastad.model.local.ClickExtraInfo
import flowadinfo.AdInfo
import callback.RenderCallback
import java.lang.ref.SoftReference

class KsHalfFlowExpressAdapter(adActivity: SoftReference<Activity>?, adInfo: AdInfo?, adPos: AdPos, codePos: CodePos) : FlowExpressCustomAdapter(adActivity, adInfo, adPos, codePos) {
    private var nativeAd: KsNativeAd? = null
    private var scene: KsScene? = null
    /**
     * Shared with the scene; shake is enabled in init, before loadAd can build a scene from it.
     */
    private val extraData = NativeAdExtraData()
    private var renderer: AdRenderer? = null

    init {
        extraData.setEnableShake(true)
    }

    override fun loadAd() {
        val adSlot = AdSlot(codePos, adPos)
        // Without adInfo the slot gets width and height 0.
        adSlot.width = adInfo?.getWidth() ?: 0
        adSlot.height = adInfo?.getHeight() ?: 0
        AlraToKsManager.initKsSdk(object : AdLoadListener {
            override fun success() {
                // Built only when no scene exists, so a scene stored by requestBidding is reused.
                // adNum(1) asks for one ad, matching onNativeAdLoad, which keeps only index 0.
                if (scene == null) scene = KsScene.Builder(AdTrackLog.toPosId(codePos.codePosId)).adNum(1).setNativeAdExtraData(extraData).build()
                // The bid response is attached only when thirdInfoRes has non-empty data.
                if (codePos.thirdInfoRes != null && !TextUtils.isEmpty(codePos.thirdInfoRes?.data)) {
                    scene?.setBidResponseV2(codePos.thirdInfoRes?.data)
                }
                KsAdSDK.getLoadManager().loadNativeAd(scene, NativeAdLoadListener(this@KsHalfFlowExpressAdapter, adSlot))
            }

            override fun fail(code: Int, message: String) {
                // The SDK's own code and message are dropped; init failure always reports 9919.
                reportError(AdError2.create("9919"))
            }
        })
    }


    private class NativeAdLoadListener(
        private val adapter: KsHalfFlowExpressAdapter,
        private val slot: AdSlot
    ) : KsLoadManager.NativeAdListener {
        override fun onError(code: Int, message: String?) {
            if (AppDebug.isDebugEnabled()) Logger.error(adapter.tag + " onError \uff0c" + code + message)
            adapter.reportError(code, message)
        }

        override fun onNativeAdLoad(adList: MutableList<KsNativeAd?>?) {
            // A null or empty list reports 9901 with an empty message, and no render is attempted.
            if (adList == null || adList.isEmpty()) {
                adapter.reportErrorCode("9901", "")
                return
            }
            // Stored before requestRender because onSuccess builds the renderer from this field,
            // not from the adData argument.
            adapter.nativeAd = adList[0]
            adapter.requestRender(slot, adapter.nativeAd, null)
        }

    }

    // The loaded ad is rendered through the request API before the load counts as successful
    private fun requestRender(slot: AdSlot, adData: KsNativeAd?, traceId: String?) {
        // The only caller shown passes a null traceId.
        KsRequestApiAdManager.request(slot, adData, traceId, object : RenderCallback {
            override fun onFailure(code: Int, message: String) {
                reportError(code, message)
            }

            override fun onSuccess(model: RenderModel) {
                renderer = AdRenderer(nativeAd, model, slot)
                // Set before onAdLoaded so the flag is already in place when the base class
                // handles the load.
                codePos.isDoubleExpress = RefreshChildType.isDoubleExpress(adInfo?.getDoubleExpressCode())
                onAdLoaded()
            }
        })
    }

    override fun destroyAd() {
        // Nulling after release makes a later showAd a no-op through the safe call.
        renderer?.release()
        renderer = null
        nativeAd = null
    }

    override fun showAd() {
        renderer?.render(getContainer(), object : AdInteractionListener {
            override fun onAdShow() {
                if (AppDebug.isDebugEnabled()) Logger.info("${tag}onAdShow")
                reportShow()
            }

            override fun onAdClick(clickInfo: ClickExtraInfo) {
                if (AppDebug.isDebugEnabled()) Logger.info("${tag}onAdClicked")
                reportClick(clickInfo)
            }

            override fun onRenderFail(code: Int, message: String) {
                AdLogger.logEvent(1001, codePos, adPos, FastAdType.FLOW, message)
                if (AppDebug.isDebugEnabled()) Logger.info("${tag}onRenderFail")
                // The exposure failure goes to the SDK with code 0 before the 9915 error is
                // reported.
                nativeAd?.reportAdExposureFailed(0, null)
                reportError(AdError2.create("9915", "$tag$code\uff0c $message"))
            }

            override fun onAdRenderSuccess(view: View?) {
                AdLogger.logEvent(1000, codePos, adPos, FastAdType.FLOW, renderMessage)

                if (AppDebug.isDebugEnabled()) Logger.info("${tag}onRenderSuccess")

                // The view is bound to adInfo before it is added to the container.
                adInfo?.bindAdView(codePos, view)
                addADView(view)

            }

            override fun onAdClose() {
                closeAd()
            }
        })
    }

    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        // Stores whichever scene getBiddingToken passes back, so the next loadAd skips building
        // its own.
        KsAdUtils.getBiddingToken(scene, codePos, callback) { scene -> this@KsHalfFlowExpressAdapter.scene = scene }
    }

    override fun getEcpm(): Int {
        // Returns 0 until an ad has loaded.
        return if (nativeAd != null) nativeAd!!.ecpm.toInt() else 0
    }

    override fun reportBiddingResult(result: BiddingResult) {
        // Bidding results are ignored when no ad is loaded. The method references are bound to the
        // current nativeAd.
        if (nativeAd == null) return
        KsAdUtils.reportBiddingResult(codePos, result, nativeAd!!::setBidEcpm, nativeAd!!::reportAdExposureFailed)
    }

    override fun onReleaseResources() {
        // Only destroys the renderer; unlike destroyAd, nativeAd and the renderer field are kept.
        renderer?.destroy()
    }
}
