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
import com.homework.fastad.util.BiddingTokenCallback
import com.homework.fastad.util.AlraToKtUtil
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import adholder.AdHolder
import render.AdRenderListener
import debug.AppDebug
import admodel.BiddingResult
import admodel.ClickExtraInfo
import flowconfig.FlowAdConfig
import loader.AdLoaderManager
import loader.NativeAdCallback

class BDHalfFlowExpressAdapter(
    weakContext: SoftReference<Activity>,
    adInfo: FlowAdConfig?,
    adPos: AdPos,
    codePos: CodePos,
) : FlowExpressCustomAdapter(weakContext, adInfo, adPos, codePos) {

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
            // A missing flow config falls back to 0 for both width and height.
            setWidth(getFlowAdConfig()?.getWidth() ?: 0)
            setHeight(getFlowAdConfig()?.getHeight() ?: 0)
        }
        AdLoaderManager.loadNative(
            FastAdType.FLOW,
            adSlot,
            nativeManager,
            useAppContext,
            getActivity(),
            getFlowAdConfig()?.getRequestTag(),
            object : NativeAdCallback {
                override fun onLoadSuccess(adData: NativeResponse, adModel: RenderModel) {
                    // Cached so getEcpm can answer synchronously after loading; stays 0 until the
                    // first successful load.
                    ecpm = AlraToKtUtil.stringToInt(adData.ecpmLevel)
                    adHolder = AdHolder(
                        adData,
                        adModel,
                        adSlot
                    )
                    // Set before onAdLoaded so listeners of the load event already see the
                    // double-express flag for this child type.
                    codePos.isDoubleExpress = RefreshChildType.isDoubleExpress(getFlowAdConfig()?.getChildType())
                    onAdLoaded()
                }

                override fun onError(code: Int, msg: String?) {
                    onAdFailed(code, msg)
                }

            },
            {
                // Receives the manager the loader actually used, replacing any instance made for
                // the bidding token, so later token or bidding calls work against it.
                nativeManager = it
                nativeManager?.setCacheVideoOnlyWifi(isVideoOnlyWifi())
            }
        )
    }

    /**
     * Clearing the holder makes later renderAd, onReleaseResources and bidding reports no-ops
     * until the next successful load.
     */
    override fun destroyAd() {
        adHolder?.destroy()
        adHolder = null
    }

    override fun renderAd() {
        adHolder?.render(getActivity(), isVideoOnlyWifi(), object : AdRenderListener {
            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                onAdClicked(clickExtraInfo)
            }

            override fun onAdShow() {
                onAdExposure()
            }

            override fun onAdRenderSuccess(view: View?) {
                AdLogger.logRenderResult(
                    1000,
                    codePos,
                    adPos,
                    FastAdType.FLOW,
                    getLogExtra()
                )
                getFlowAdConfig()?.onAdViewRendered(codePos, view)
                // Rendered view is handed to the config first, then attached; a null view is
                // passed through unchanged.
                addADView(view)
            }

            // Render failure is reported as an ad failure, after logging with result code 1001
            // (success logs 1000).
            override fun onRenderFail(code: Int, message: String) {
                AdLogger.logRenderResult(
                    1001,
                    codePos,
                    adPos,
                    FastAdType.FLOW,
                    message,
                )
                onAdFailed(code, message)
            }

            override fun onAdClose() {
                closeAd()
            }
        })
    }

    override fun onReleaseResources() {
        adHolder?.releaseResources()
    }

    override fun getBiddingToken(codePos: CodePos, callback: BiddingTokenCallback) {
        // Stays "" unless the main-thread call assigns it; on SDK init failure or any exception
        // the callback still receives "" (or null if the SDK returns null), so callers always get
        // exactly one onToken.
        var token: String? = ""
        AlraToBDManager.initBaiduSDK(object :
            AdLoadListener {
            override fun success() {
                // The manager is built on an IO thread, but the token is read on Main; the finally
                // block reports the token whether or not creation succeeded.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        // The manager created here is kept in nativeManager, so a later loadAd
                        // passes the same instance that produced the bidding token.
                        nativeManager = if (useAppContext) {
                            BaiduNativeManager(
                                AppDebug.getApplication(),
                                codePos.codePosId
                            )
                        } else {
                            BaiduNativeManager(getActivity(), codePos.codePosId)
                        }
                        nativeManager?.setCacheVideoOnlyWifi(isVideoOnlyWifi())
                        withContext(Dispatchers.Main) {
                            token = nativeManager?.getFeedBiddingToken(
                                AlraToBDManager.biddingParams
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        AdTrackLog.logBiddingToken("baidu", token)
                        callback.onToken(token)
                    }
                }
            }

            override fun onFail(code: Int, msg: String?) {
                AdLogger.logError("baidu", "$code---$msg")
                callback.onToken(token)
            }
        })
    }

    override fun getEcpm(): Int {
        return ecpm
    }

    /**
     * Reports only when a loaded response exists; without one the bidding result is dropped.
     */
    override fun onReportClientBiddingResult(result: BiddingResult) {
        adHolder?.getNativeResponse()?.let {
            BDBiddingUtil.reportBiddingResult(
                codePos, result,
                it::biddingSuccess,
                it::biddingFail
            )
        }
    }

}
