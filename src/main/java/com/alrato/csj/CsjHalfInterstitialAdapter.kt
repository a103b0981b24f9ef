/*
 * Loads a half-screen interstitial ad as a feed ad through the ByteDance open ad SDK, then renders
 * it and shows it through the shared ad framework. loadAd waits for AlraToCsjManager to initialize
 * the SDK before it requests one feed ad. The first ad returned goes into nativeAd and is passed
 * to CsjRequestApiAdManager with a RenderCallback, which builds ad and signals that the ad has
 * loaded. showAd and destroyAd only act on ad, so they do nothing until that callback has run.
 * requestBidding reuses the cached slot builder to fetch a bidding token on an IO thread.
 */
package com.alrato.csj

import interstitialadinfo.InterstitialAdInfo as CodeBean
import android.app.Activity
import appcontext.AppContextHolder as AppContext
import com.homework.fastad.model.local.ClickExtraInfo
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.alrato.csj.half.open.CsjAdSlot
import com.alrato.csj.half.request.CsjRequestApiAdManager
import com.homework.fastad.FastAdType
import com.homework.fastad.custom.InterstitialCustomAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdCallback
import com.homework.fastad.util.AdLoadListener
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdTrackLog
import com.homework.fastad.util.AdError2
import display.DensityUtil as DensityUtils
import halfad.HalfInterstitialAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import adlistener.InterstitialInteractionListener
import java.lang.ref.SoftReference

class CsjHalfInterstitialAdapter(
    reference: SoftReference<Activity>?,
    codeBean: CodeBean?,
    adPos: AdPos,
    codePos: CodePos
) : InterstitialCustomAdapter(
    reference, codeBean, adPos, codePos
) {

    /**
     * Assigned by RenderCallback after a successful render and null before that, so showAd and
     * destroyAd have no effect until the load finishes.
     */
    var ad: HalfInterstitialAd? = null

    /**
     * Built on the first buildAdRequest call and then reused, so the sizes worked out from that
     * first context stay fixed for every later load and bidding request.
     */
    private var adSlotBuilder: AdSlot.Builder? = null

    /**
     * Holds the first ad of the latest feed load, and RenderCallback reads it to build ad.
     */
    var nativeAd: TTFeedAd? = null

    override fun loadAd() {
        val slot = CsjAdSlot(codePos, adPos)
        getAdConfig()?.run {
            slot.setAdQConfig(this)
        }
        // If SDK initialization fails, error 9916 is reported and no ad request is sent.
        AlraToCsjManager.initCsjSDK(object : AdLoadListener {
            override fun success() {
                loadAd(slot)
            }

            override fun fail(code: Int, message: String) {
                reportError(AdError2.create("9916"))
            }
        })
    }

    private fun buildAdRequest(codePos: CodePos, bidKey: String? = null): AdSlot {
        if (adSlotBuilder == null) {
            val context = activity ?: AppContext.getApplication()
            // The width is the screen width minus 112dp, in pixels. For example, a 1080px screen
            // at density 3 gives 1080 - 336 = 744px, and px2dp turns that into a 248dp express
            // width, while the 119dp height becomes 357px.
            val width = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 112f)
            val height = DensityUtils.dp2px(context, 119f)

            val expressViewWidth = DensityUtils.px2dp(context, width).toFloat()
            val expressViewHeight = 119f

            adSlotBuilder = AdSlot.Builder()
                .setCodeId(codePos.codePosId)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD)  //加载类型
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
        }
        // The bid key is applied to the shared builder on every call, so a call without a bid key
        // passes null.
        return adSlotBuilder!!.withBid(bidKey).build()
    }

    private fun loadAd(slot: CsjAdSlot) {
        // A non-empty bidKey in the third-party response makes this a bid load; otherwise the
        // request is built without a bid key.
        var adRequest = if (codePos.thirdInfoRes?.bidKey.isNullOrEmpty()) {
            buildAdRequest(slot.adCodePos)
        } else {
            buildAdRequest(slot.adCodePos, codePos.thirdInfoRes?.bidKey ?: "")
        }
        var sdkConfig: TTAdNative? = null
        if (useAppContext) {
            sdkConfig = AlraToCsjManager.instance.getSdkConfig()?.createAdNative(AppContext.getApplication())
        } else {
            sdkConfig = AlraToCsjManager.instance.getSdkConfig()?.createAdNative(activity)
        }
        // If the SDK config or the ad native is null, no request is sent and no error is reported.
        sdkConfig?.run {
            loadFeedAd(adRequest, object : TTAdNative.FeedAdListener {
                override fun onError(code: Int, msg: String?) {
                    reportError(code, msg)
                }

                override fun onFeedAdLoad(ttNativeExpressAd: MutableList<TTFeedAd>?) {
                    try {
                        // An empty or null result is reported as 9901 instead of failing at index
                        // 0.
                        if (ttNativeExpressAd.isNullOrEmpty()) {
                            reportErrorCode("9901", "ttNativeExpressAd is null ")
                            return
                        }
                        nativeAd = ttNativeExpressAd[0]
                        CsjRequestApiAdManager.request(
                            slot,
                            nativeAd,
                            null,
                            RenderCallback(this@CsjHalfInterstitialAdapter, slot)
                        )

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception thrown while storing the ad or handing it to the render
                        // request is reported as 9902.
                        reportErrorCode("9902", "")
                    }
                }
            })
        }
    }

    override fun destroyAd() {
        this.ad?.destroy()
    }

    override fun showAd() {
        // Render success and failure are logged as events 1000 and 1001, and a render failure is
        // then also reported as an error.
        this.ad?.show(activity, object : InterstitialInteractionListener {

            override fun onAdRenderSuccess() {
                AdLogger.logEvent(
                    1000,
                    codePos,
                    adPos,
                    FastAdType.INTERSTITIAL,
                    renderMessage
                )
            }

            override fun onAdShow() {
                reportShow()
            }

            override fun onAdRenderFail(code: Int, msg: String) {
                AdLogger.logEvent(
                    1001,
                    codePos,
                    adPos,
                    FastAdType.INTERSTITIAL,
                    msg
                )
                reportError(code, "渲染失败 ： $msg")
            }

            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                reportClick(clickExtraInfo)
            }

            override fun onAdClosed() {
                reportClose()
            }
        })

    }

    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        AlraToCsjManager.initCsjSDK(object : AdLoadListener {
            override fun success() {
                // The finally block delivers the result on the main thread even when the token
                // call throws, so the callback always receives a string, which is empty on failure
                // or on a null token.
                var result: String? = ""
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        result = AlraToCsjManager.instance.getSdkConfig()
                            ?.getBiddingToken(buildAdRequest(codePos), true, 5)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        withContext(Dispatchers.Main) {
                            AdTrackLog.reportToken("csj", result)
                            callback.onToken(result ?: "")
                        }
                    }
                }
            }

            override fun fail(code: Int, message: String) {
                AdLogger.log("csj", "${code}---${message}")
                // If initialization fails, the bidder gets an empty token instead of no callback
                // at all.
                callback.onToken("")
            }
        })
    }
}
