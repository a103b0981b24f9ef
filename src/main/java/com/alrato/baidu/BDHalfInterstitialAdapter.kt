/*
 * Adapts a Baidu native ad to the framework's half-screen interstitial slot. requestBidding
 * initialises the Baidu SDK, builds a BaiduNativeManager on an IO coroutine and fetches a bidding
 * token on the main thread. In the shown code, every path that initialisation reports, success or
 * failure, hands the callback a token, which may be empty. loadAd loads a native response through
 * AdLoaderManager and keeps its eCPM and a display wrapper; showAd, destroyAd and
 * reportBiddingResult act only on that wrapper.
 */
package com.alrato.baidu

import android.app.Activity
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.InterstitialCustomAdapter as CustomAdAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdCallback
import com.homework.fastad.util.AdLoadListener
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdTrackLog
import com.homework.fastad.util.AlraToKtUtil
import com.alrato.baidu.half.interstitial.BDInterstitialV2 as NativeAdWrapper
import callback.AdCallback as AdInteractionListener
import bidding.BiddingResult
import com.homework.fastad.model.local.ClickExtraInfo
import interstitialadinfo.InterstitialAdInfo as AdConfig
import debug.AppDebug
import loader.AdLoaderManager
import loader.NativeAdCallback
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 半屏广告 百度渠道广告adapter
 */
class BDHalfInterstitialAdapter(
    activityRef: SoftReference<Activity>?,
    adConfig: AdConfig?,
    adPos: AdPos,
    codePos: CodePos
) : CustomAdAdapter(activityRef, adConfig, adPos, codePos) {

    /**
     * Written by requestBidding and again by loadAd's trailing callback, so loadAd may start with
     * a manager built during bidding or with null.
     */
    private var nativeManager: BaiduNativeManager? = null

    /**
     * Null until onLoadSuccess runs; until then showAd, destroyAd and reportBiddingResult do
     * nothing.
     */
    private var ad: NativeAdWrapper? = null

    /**
     * Stays 0 until a load succeeds, so getEcpm returns 0 before that.
     */
    private var eCpm:Int = 0
    override fun loadAd() {
        val adSlot = AdSlot(codePos, adPos)
        AdLoaderManager.loadNative(
            FastAdType.INTERSTITIAL,
            adSlot,
            nativeManager,
            useAppContext,
            activity,
            null,
            object : NativeAdCallback {
                override fun onLoadSuccess(adData: NativeResponse, adModel: RenderModel) {
                    eCpm= AlraToKtUtil.stringToInt(adData.ecpmLevel)
                    // The wrapper is stored before onAdLoaded so that a showAd call triggered by
                    // the load notification already finds it.
                    ad = NativeAdWrapper(adData, adModel, adSlot)
                    onAdLoaded()
                }

                override fun onError(code: Int, message: String?) {
                    // Load failures go to the framework's error report with the SDK's code and
                    // message unchanged.
                    reportError(code, message)
                }
            }){ nativeManagerTemp ->
                nativeManager = nativeManagerTemp
                // Keeps the field pointing at the manager the loader actually used, and applies
                // the Wi-Fi-only video caching setting to it.
                nativeManager?.setCacheVideoOnlyWifi(isVideoOnlyWifi())
            }
    }

    override fun destroyAd() {
        ad?.destroy()
    }

    override fun showAd() {
        ad?.showAd(activity, true, object : AdInteractionListener{
            override fun onAdShow() {
                // Logs rendering with event code 1000; the exposure that counts as a show is
                // reported separately in onAdExposure.
                AdLogger.logEvent(
                    1000, codePos, adPos,
                    FastAdType.INTERSTITIAL, renderMessage
                )
            }

            override fun onAdExposure() {
                reportShow()
            }

            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                reportClick(clickExtraInfo)
            }

            override fun onAdError(code: Int, message: String) {
                AdLogger.logEvent(
                    1001,
                    codePos,
                    adPos,
                    FastAdType.INTERSTITIAL,
                    message
                )
                // A render failure is logged under event 1001 and then reported as an error whose
                // message is prefixed with the failure text.
                reportError(
                    code,
                    "渲染失败 ： $message"
                )
            }

            override fun onAdClosed() {
                reportClose()
            }
        })
    }


    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        // Starts empty, so if manager creation or the token call throws, the callback still
        // receives "".
        var token : String? = ""
        AlraToBDManager.initBaiduSDK(object : AdLoadListener {
            override fun success() {
                // The manager is built on the IO dispatcher, and the token is then read on the
                // main dispatcher.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        nativeManager = if (useAppContext) {
                            BaiduNativeManager(
                                AppDebug.getApplication(),
                                codePos.codePosId
                            )
                        } else {
                            BaiduNativeManager(
                                activity,
                                codePos.codePosId
                            )
                        }

                        withContext(Dispatchers.Main) {
                            token = nativeManager?.getFeedBiddingToken(AlraToBDManager.biddingParams)

                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    } finally {
                        // Runs in finally, so the token is logged and the callback answered even
                        // after an exception.
                        AdTrackLog.reportToken("baidu", token)
                        callback.onToken(token ?: "")
                    }
                }
            }

            override fun fail(code: Int, message: String) {
                AdLogger.log("baidu", "$code---$message")
                // Initialisation failed before any token was fetched, so the callback always
                // receives "" here.
                callback.onToken(token ?: "")
            }
        })
    }

    override fun getEcpm(): Int {
        return eCpm
    }

    override fun reportBiddingResult(bidResult: BiddingResult) {
        // Skipped when no ad has loaded; otherwise BDBiddingUtil receives the native ad's success
        // and failure methods to call for this result.
        ad?.getNativeAd()?.let {
            BDBiddingUtil.reportBiddingResult(
                codePos,
                bidResult,
                it::biddingSuccess,
                it::biddingFail
            )
        }
    }

}
