/*
 * Loads one native ad through KsAdSDK for a splash slot and shows it through a splash wrapper.
 * loadAd initialises the SDK, builds or reuses a scene, applies any bid response, loads the ad,
 * then asks KsRequestApiAdManager for a RenderModel before wrapping the ad and signalling loaded.
 * The fields scene, nativeAd and adWrapper are shared state: requestBidding may replace scene
 * before loadAd, and showAd does nothing until loadAd has set adWrapper. Render and user events
 * from the wrapper are forwarded to the base adapter's report methods.
 */
package com.alrato.ks

import android.app.Activity
import android.text.TextUtils
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.BaseSplashAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.splash.SplashAdListener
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
import com.alrato.ks.half.splash.KsSplashAd as AdWrapper
import debug.AppDebug
import listener.AdActionListener
import bidding.BiddingResult
import com.homework.fastad.model.local.ClickExtraInfo
import callback.RenderCallback
import java.lang.ref.SoftReference

class KsHalfSplashAdapter(
    activityRef: SoftReference<Activity>?, listener: SplashAdListener?, adPos: AdPos, codePos: CodePos
) : BaseSplashAdapter(activityRef, listener, adPos, codePos) {
    private val tag = "[KsHalfSplashAdapter] "
    /**
     * Shake interaction is enabled here and carried into every scene this adapter builds.
     */
    private val nativeAdExtraData: NativeAdExtraData = NativeAdExtraData().apply {
        setEnableShake(true)
    }

    /**
     * Built lazily in loadAd, or replaced by requestBidding, so both paths share one scene.
     */
    private var scene: KsScene? = null

    /**
     * Source of the eCPM and the target of exposure-failure and bid-price reports.
     */
    private var nativeAd: KsNativeAd? = null

    /**
     * Set only after a RenderModel arrives, so a loaded signal always has a wrapper behind it.
     */
    private var adWrapper: AdWrapper? = null

    override fun loadAd() {
        val adSlot = AdSlot(codePos, adPos)
        AlraToKsManager.initKsSdk(object : AdLoadListener {
            override fun fail(code: Int, message: String) {
                // The SDK's own code and message are dropped; every init failure reports the fixed
                // code 9919.
                reportError(AdError2.create("9919"))
            }

            override fun success() {
                // A scene set earlier by requestBidding is kept, not rebuilt.
                if (scene == null) {
                    // adNum(1) asks for a single ad, matching the use of only the first list entry
                    // below.
                    scene = KsScene.Builder(AdTrackLog.toPosId(codePos.codePosId)).adNum(1)
                        .setNativeAdExtraData(nativeAdExtraData)
                        .build() //构建扩展参数对象
                }
                codePos.thirdInfoRes?.data?.let {
                    // The bid response is applied only when the data is non-empty; a null or empty
                    // value leaves the scene unchanged.
                    if (!TextUtils.isEmpty(it)) {
                        scene?.setBidResponseV2(it)
                    }
                }
                KsAdSDK.getLoadManager().loadNativeAd(scene, object : KsLoadManager.NativeAdListener {
                    override fun onNativeAdLoad(adList: MutableList<KsNativeAd>?) {
                        // A null or empty list counts as no fill and is reported as 9901 with an
                        // empty message.
                        if (adList == null || adList.isEmpty()) {
                            reportErrorCode("9901", "")
                            return
                        }
                        nativeAd = adList[0]
                        // The ad is only reported loaded after this second request returns a
                        // RenderModel; its failure is passed on unchanged.
                        KsRequestApiAdManager.request(adSlot, nativeAd, null, object : RenderCallback {
                            override fun onSuccess(renderModel: RenderModel) {
                                adWrapper = AdWrapper(nativeAd, renderModel, adSlot)
                                this@KsHalfSplashAdapter.onAdLoaded()
                            }

                            override fun onFailure(code: Int, message: String) {
                                this@KsHalfSplashAdapter.reportError(code, message)
                            }
                        })
                    }

                    override fun onError(code: Int, msg: String?) {
                        if (AppDebug.Settings.isDebug()) {
                            Logger.error("$tag onError ，$code$msg")
                        }
                        this@KsHalfSplashAdapter.reportError(code, msg)
                    }
                })
            }
        })
    }

    override fun getEcpm(): Int {
        // Returns 0 before any ad has loaded.
        return nativeAd?.ecpm ?: 0
    }

    override fun destroyAd() {
        // Only the wrapper is released; nativeAd and scene stay set.
        adWrapper?.release()
    }

    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        // The utility hands back a scene that replaces the current one, so a following loadAd
        // reuses it.
        KsAdUtils.getBiddingToken(scene, codePos, callback) {
            this.scene = it
        }
    }

    override fun showAd() {
        // Without a rendered wrapper there is nothing to show, so the call returns silently.
        val ad = adWrapper ?: return
        ad.showAdView(activity, object : AdActionListener {
            override fun onAdTimeOver() {
                reportTimeOver()
            }

            override fun onRenderFail(code: Int, message: String) {
                AdLogger.logEvent(1001, codePos, adPos, FastAdType.FLOW, message)
                if (AppDebug.Settings.isDebug()) {
                    Logger.info("${tag}onRenderFail")
                }
                nativeAd?.reportAdExposureFailed(0, null)
                // For example, code 3 with message "x" reports 9915 with "[KsHalfSplashAdapter] 3，
                // x".
                reportError(AdError2.create("9915", tag + code + "， " + message))

            }

            override fun onAdShow() {
                if (AppDebug.Settings.isDebug()) {
                    Logger.info("${tag}onAdShow")
                }
                reportShow()
            }

            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                if (AppDebug.Settings.isDebug()) {
                    Logger.info("${tag}onAdClicked")
                }
                reportClick(clickExtraInfo)
            }

            override fun onVipAdFreeClick() {
                    // This click goes straight to the splash listener rather than through a base
                    // report method.
                    splashListener?.onVipClick()
            }

            override fun onRenderSuccess() {
                AdLogger.logEvent(1000, codePos, adPos, FastAdType.FLOW, renderMessage)
                if (AppDebug.Settings.isDebug()) {
                    Logger.info("${tag}onRenderSuccess")
                }
            }

            override fun onSkippedAd() {
                reportSkip()
            }
        })
        // The view is attached after the listener is registered, so early render events are not
        // missed.
        attachToPage(ad.getAdView())
    }

    override fun reportBiddingResult(result: BiddingResult) {
        // Before an ad loads there is nothing to report the bidding result against.
        val ad = nativeAd ?: return
        // Passes the ad's own methods so the utility can either set the winning price or report a
        // lost exposure.
        KsAdUtils.reportBiddingResult(codePos, result, ad::setBidEcpm, ad::reportAdExposureFailed)
    }
}
