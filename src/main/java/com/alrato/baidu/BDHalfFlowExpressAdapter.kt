/*
 * Connects the Baidu native SDK to the flow-express ad slot. requestBidding initializes the SDK,
 * builds a BaiduNativeManager off the main thread and passes its feed bidding token to the
 * callback. loadAd then fetches a native response through AdLoaderManager, wraps it with its
 * render model in an AdHolder and records its ecpm level. showAd renders that holder and forwards
 * clicks, shows, render results and closes to the base adapter. The manager, holder and ecpm field
 * are shared across these calls, so showAd, getEcpm and reportBiddingResult only act on a holder
 * from a successful load until destroyAd clears it.
 */
package com.alrato.baidu

import android.app.Activity
import android.view.View
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.FlowExpressCustomAdapter
import com.homework.fastad.flow.multi.RefreshChildType
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdLoadListener
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdTrackLog
import com.homework.fastad.util.AdCallback
import com.homework.fastad.util.AlraToKtUtil
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import adholder.AdHolder
import interaction.AdInteractionListener
import debug.AppDebug
import bidding.BiddingResult
import com.homework.fastad.model.local.ClickExtraInfo
import flowadinfo.AdInfo
import loader.AdLoaderManager
import loader.NativeAdCallback

class BDHalfFlowExpressAdapter(
    weakContext: SoftReference<Activity>,
    adInfo: AdInfo?,
    adPos: AdPos,
    codePos: CodePos,
) : FlowExpressCustomAdapter(weakContext, adInfo, adPos, codePos) {

    /**
     * Set by requestBidding or by the manager callback of loadNative, and passed into loadNative,
     * which may hand back a different manager.
     */
    private var nativeManager: BaiduNativeManager? = null

    /**
     * 广告holder
     */
    private var adHolder: AdHolder? = null

    /**
     * ecpm 缓存
     */
    private var ecpm = 0


    override fun loadAd() {
        val adSlot = AdSlot(
            codePos,
            adPos
        ).apply {
            // A null adInfo makes the slot size 0 by 0.
            width = adInfo?.getWidth() ?: 0
            height = adInfo?.getHeight() ?: 0
        }
        AdLoaderManager.loadNative(
            FastAdType.FLOW,
            adSlot,
            nativeManager,
            useAppContext,
            activity,
            null,
            object : NativeAdCallback {
                override fun onLoadSuccess(adData: NativeResponse, adModel: RenderModel) {
                    // stringToInt turns the SDK's ecpm level string into the value getEcpm
                    // returns; the field stays 0 until a load succeeds.
                    ecpm = AlraToKtUtil.stringToInt(adData.ecpmLevel)
                    adHolder = AdHolder(
                        adData,
                        adModel,
                        adSlot
                    )
                    // Updated on every successful load, before onAdLoaded notifies the base
                    // adapter.
                    codePos.isDoubleExpress = RefreshChildType.isDoubleExpress(adInfo?.getDoubleExpressCode())
                    onAdLoaded()
                }

                override fun onError(code: Int, msg: String?) {
                    reportError(code, msg)
                }

            },
            {
                // Receives the manager the loader used and applies the Wi-Fi-only video caching
                // setting to it again.
                nativeManager = it
                nativeManager?.setCacheVideoOnlyWifi(isVideoOnlyWifi())
            }
        )
    }

    override fun destroyAd() {
        // Null-safe, so destroying before a load or twice does nothing; clearing the field makes
        // later showAd, onReleaseResources and reportBiddingResult skip their work.
        adHolder?.destroy()
        adHolder = null
    }

    override fun showAd() {
        // Does nothing when no ad is loaded or destroyAd has run.
        adHolder?.render(activity, isVideoOnlyWifi(), object : AdInteractionListener {
            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                reportClick(clickExtraInfo)
            }

            override fun onAdShow() {
                reportShow()
            }

            override fun onAdRenderSuccess(view: View?) {
                AdLogger.logEvent(
                    1000,
                    codePos,
                    adPos,
                    FastAdType.FLOW,
                    renderMessage
                )
                // The rendered view is bound to adInfo for this code position before it is added
                // to the container.
                adInfo?.bindAdView(codePos, view)
                addADView(view)
            }

            // A render failure is logged and then reported as an ad error with the same code and
            // message.
            override fun onRenderFail(code: Int, message: String) {
                AdLogger.logEvent(
                    1001,
                    codePos,
                    adPos,
                    FastAdType.FLOW,
                    message,
                )
                reportError(code, message)
            }

            override fun onAdClose() {
                closeAd()
            }
        })
    }

    override fun onReleaseResources() {
        adHolder?.releaseResources()
    }

    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        // Starts as an empty string, so the callback still gets a string when SDK init, manager
        // creation or token retrieval fails.
        var token: String? = ""
        AlraToBDManager.initBaiduSDK(object :
            AdLoadListener {
            override fun success() {
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        // The manager is built on the IO dispatcher, but the token is read on the
                        // main dispatcher through withContext.
                        nativeManager = if (useAppContext) {
                            BaiduNativeManager(
                                AppDebug.getApplication(),
                                codePos.codePosId
                            )
                        } else {
                            BaiduNativeManager(activity, codePos.codePosId)
                        }
                        nativeManager?.setCacheVideoOnlyWifi(isVideoOnlyWifi())
                        withContext(Dispatchers.Main) {
                            token = nativeManager?.getFeedBiddingToken(
                                AlraToBDManager.biddingParams
                            )
                        }
                    } catch (e: Exception) {
                        // The exception is printed and swallowed; the finally block below still
                        // delivers the token.
                        e.printStackTrace()
                    } finally {
                        // Runs on success and on failure, so each successful SDK init answers the
                        // callback exactly once.
                        AdTrackLog.reportToken("baidu", token)
                        callback.onToken(token ?: "")
                    }
                }
            }

            override fun fail(code: Int, msg: String) {
                AdLogger.log("baidu", "$code---$msg")
                // Initialization failed before any token was fetched, so this always passes an
                // empty string.
                callback.onToken(token ?: "")
            }
        })
    }

    override fun getEcpm(): Int {
        return ecpm
    }

    override fun reportBiddingResult(result: BiddingResult) {
        // Reports only when a loaded response exists, passing its biddingSuccess and biddingFail
        // references with result to BDBiddingUtil.
        adHolder?.getNativeResponse()?.let {
            BDBiddingUtil.reportBiddingResult(
                codePos, result,
                it::biddingSuccess,
                it::biddingFail
            )
        }
    }

}
