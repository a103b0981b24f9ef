/*
 * Wraps a Baidu native ad response as a half-screen splash ad for the splash-ad framework.
 * requestBidding first initializes the Baidu SDK, builds a BaiduNativeManager and returns a
 * bidding token through the callback. loadAd then loads a native response through AdLoaderManager,
 * passing in the current nativeManager field, and wraps a successful response in NativeAd. showAd
 * renders that wrapper and attaches its splashView, and each render event goes to a base-class
 * report method. destroyAd and reportBiddingResult work on nativeAd, so they do nothing before a
 * load succeeds.
 */
package com.alrato.baidu

import android.app.Activity
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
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
import com.homework.fastad.util.AlraToKtUtil.stringToInt
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.alrato.baidu.half.splash.BDSplashAd as NativeAd
import debug.AppDebug
import listener.AdActionListener
import bidding.BiddingResult
import com.homework.fastad.model.local.ClickExtraInfo
import loader.AdLoaderManager
import loader.NativeAdCallback

class BDHalfSplashAdapter(
    activity: SoftReference<Activity>?,
    alraToListener: SplashAdListener?,
    adPos: AdPos,
    codePos: CodePos
) : BaseSplashAdapter(activity, alraToListener, adPos, codePos) {
    /**
     * 百度广告管理类
     */
    private var nativeManager: BaiduNativeManager? = null
    /**
     * Set only in onLoadSuccess. It stays null after a failed load, so the safe calls in showAd,
     * render, destroyAd and reportBiddingResult skip their work.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Holds the response's ecpmLevel converted by stringToInt. It is 0 until a load succeeds, and
     * getEcpm returns it.
     */
    private var ecpm = 0

    override fun loadAd() {
        val adSlot = AdSlot(codePos, adPos)
        AdLoaderManager.loadNative(
            FastAdType.SPLASH,
            adSlot,
            nativeManager,
            useAppContext,
            activity,
            null,
            object : NativeAdCallback {
                override fun onLoadSuccess(response: NativeResponse, renderModel: RenderModel) {
                    ecpm = stringToInt(response.ecpmLevel)
                    nativeAd = NativeAd(response, renderModel, adSlot)
                    onAdLoaded()
                }

                override fun onError(code: Int, msg: String?) {
                    reportError(code, msg)
                }
            }
        ) {
            // The manager handed back by the loader replaces the field, and the Wi-Fi-only video
            // caching flag is applied to it again.
            nativeManager = it
            nativeManager?.setCacheVideoOnlyWifi(isVideoOnlyWifi())
        }
    }

    override fun destroyAd() {
        nativeAd?.release()
        nativeAd?.destroy()
    }

    override fun showAd() {
        // Rendering starts before the view is attached. With no loaded ad, render does nothing and
        // attachToPage receives null.
        render()
        attachToPage(nativeAd?.splashView)
    }

    fun render() {
        nativeAd?.showAdView(activity, true, object : AdActionListener {
            override fun onAdShow() {
                reportShow()
            }

            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                reportClick(clickExtraInfo)
            }

            override fun onAdTimeOver() {
                reportTimeOver()
            }

            override fun onVipAdFreeClick() {
                splashListener?.onVipClick()
            }

            override fun onRenderFail(errorCode: Int, errorMsg: String) {
                //上报服务
                AdLogger.logEvent(1001, codePos, adPos, FastAdType.SPLASH, errorMsg)
                reportError(errorCode, "渲染失败 ： $errorMsg")
            }

            override fun onRenderSuccess() {
                AdLogger.logEvent(1000, codePos, adPos, FastAdType.SPLASH, renderMessage)
            }

            override fun onSkippedAd() {
                reportSkip()
            }

        })
    }

    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        // Starts as an empty string and stays so if building the manager or fetching the token
        // throws. The callback then gets "" rather than null.
        var bidD: String? = ""
        AlraToBDManager.initBaiduSDK(object : AdLoadListener {
            override fun success() {
                // The manager is built on the IO dispatcher, and the token call switches to Main.
                // The finally block reports the token and calls onToken once, whether or not an
                // exception occurred.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        nativeManager = if (useAppContext) BaiduNativeManager(
                            AppDebug.getApplication(),
                            codePos.codePosId
                        ) else BaiduNativeManager(activity, codePos.codePosId)
                        nativeManager?.setCacheVideoOnlyWifi(isVideoOnlyWifi())
                        withContext(Dispatchers.Main) {
                            bidD = nativeManager?.getFeedBiddingToken(AlraToBDManager.biddingParams)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        AdTrackLog.reportToken("baidu", bidD)
                        callback.onToken(bidD ?: "")
                    }
                }
            }

            override fun fail(code: Int, msg: String) {
                AdLogger.log("baidu", code.toString() + "---" + msg)
                // When SDK initialization fails, no manager is built and the callback receives the
                // initial empty token.
                callback.onToken(bidD ?: "")
            }
        })
    }

    override fun getEcpm() = ecpm

    override fun reportBiddingResult(result: BiddingResult) {
        // Runs only for a loaded ad. Its biddingSuccess and biddingFail are passed to
        // BDBiddingUtil as function references along with the result.
        nativeAd?.getNativeAd()?.let {
            BDBiddingUtil.reportBiddingResult(
                codePos,
                result,
                it::biddingSuccess,
                it::biddingFail
            )
        }
    }
}
