/*
 * Loads, renders and shows a half-screen CSJ splash ad on top of BaseSplashAdapter. loadAd
 * initializes the SDK, and loadFeedAd then builds an AdSlot request, adding the bid key when one
 * exists. It loads one feed ad and passes it to CsjRequestApiAdManager with a
 * SplashRenderListener, which stores csjSplashAd and signals that the ad has loaded. showAd
 * displays csjSplashAd, forwards its render and interaction events to the base class reporters and
 * attaches its view to the page. requestBidding only produces a token through BiddingTokenCallback
 * and reuses buildRequest.
 */
package com.alrato.csj

import android.app.Activity
import android.text.TextUtils
import debug.AppDebug
import com.homework.fastad.model.local.ClickExtraInfo
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.alrato.csj.half.open.CsjAdSlot
import com.alrato.csj.half.request.CsjRequestApiAdManager
import com.homework.fastad.FastAdType
import com.homework.fastad.custom.BaseSplashAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.splash.SplashAdListener
import com.homework.fastad.util.AdCallback
import com.homework.fastad.util.AdLoadListener
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdError2
import display.DensityUtil as DensityUtils
import com.alrato.csj.half.splash.CsjSplashAd
import com.bytedance.sdk.openadsdk.SlotOption
import listener.AdActionListener
import java.lang.ref.SoftReference
import kotlin.jvm.internal.Ref

class CsjHalfSplashAdapter(ref: SoftReference<Activity>?, listener: SplashAdListener?, adPos: AdPos, codePos: CodePos) : BaseSplashAdapter(ref, listener, adPos, codePos) {

    /**
     * Built once and cached by buildRequest, so the code id comes from the first CodePos passed
     * in, and later calls only change the bid key.
     */
    private var slotBuilder: AdSlot.Builder? = null
    /**
     * Set by SplashRenderListener after rendering succeeds; showAd does nothing while it is null.
     */
    internal var csjSplashAd: CsjSplashAd? = null
    /**
     * Holds the first ad of the last feed load, which SplashRenderListener reads when wrapping the
     * render result.
     */
    internal var feedAd: TTFeedAd? = null

    internal fun buildRequest(pos: CodePos, bidKey: String?): AdSlot {
        if (slotBuilder == null) {
            val context = activity ?: AppDebug.Settings.getAppContext()

            slotBuilder = AdSlot.Builder()
                .setCodeId(pos.codePosId)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setSlotOption(SlotOption.Builder()
                    .setEnabled(true)
                    .build()
                )
            //设置广告期望大小，单位dp
            val width = DensityUtils.getScreenWidth(context)
            val expectWidth = DensityUtils.pxToDp(context, width)
            // Width is the full screen and height is 85% of the screen. For example, a 2400 px
            // screen gives 2040 px, which is converted to dp for the express size, while the raw
            // pixels go to the image size.
            val height = (DensityUtils.getScreenHeight(context) * 0.85).toInt()
            val expectHeight = DensityUtils.pxToDp(context, height)
            slotBuilder?.setExpressViewAcceptedSize(expectWidth.toFloat(),
                expectHeight.toFloat())?.setImageAcceptedSize(width,
                height
            )
        }
        // The !! holds because the block above assigns slotBuilder whenever it is null.
        return slotBuilder!!.withBid(bidKey).build()
    }

    private fun loadFeedAd(adSlot: CsjAdSlot) {
        val thirdInfoRes = codePos.thirdInfoRes
        // A missing thirdInfoRes or an empty bidKey falls back to a request without a bid.
        val request =
            if (thirdInfoRes == null || TextUtils.isEmpty(thirdInfoRes.bidKey))
                buildRequest(adSlot.adCodePos, null)
            else buildRequest(adSlot.adCodePos, thirdInfoRes.bidKey)
        // If the SDK config is null, adNative is null and nothing is loaded.
        val adNative = if (useAppContext)
            AlraToCsjManager.instance.getSdkConfig()?.createAdNative(AppDebug.Settings.getAppContext())
        else AlraToCsjManager.instance.getSdkConfig()?.createAdNative(activity)
        adNative?.loadFeedAd(request, object : TTAdNative.FeedAdListener {
            override fun onError(error: Int, message: String?) {
                reportError(error, message)
            }

            override fun onFeedAdLoad(ttNativeExpressAds: MutableList<TTFeedAd>?) {
                try {
                    // A null or empty list is reported as 9901; otherwise only the first ad is
                    // used.
                    if (ttNativeExpressAds == null || ttNativeExpressAds.isEmpty()) {
                        reportErrorCode("9901", "ttNativeExpressAd is null ")
                        return
                    }
                    feedAd = ttNativeExpressAds[0]
                    CsjRequestApiAdManager.request(adSlot, feedAd, null,
                        SplashRenderListener(this@CsjHalfSplashAdapter, adSlot))
                } catch (e: Exception) {
                    e.printStackTrace()
                    reportErrorCode("9902", "")
                }
            }

        })
    }

    override fun loadAd() {
        val adSlot = CsjAdSlot(codePos, adPos)
        // The ad config is attached to the slot before the SDK starts, so the render request can
        // read it.
        getAdConfig()?.let {
            adSlot.setAdQConfig(it)
        }
        AlraToCsjManager.initCsjSDK(object : AdLoadListener {
            override fun success() {
                loadFeedAd(adSlot)
            }

            override fun fail(code: Int, s: String) {
                // The SDK's own code and message are dropped, and 9916 is reported instead.
                reportError(AdError2.create("9916"))
            }
        })
    }

    override fun destroyAd() {
        csjSplashAd?.destroy()
    }

    override fun showAd() {
        val ad = csjSplashAd ?: return
        ad.showAdView(activity, object : AdActionListener {
            override fun onRenderSuccess() {
                // Event 1000 logs render success with the base class renderMessage; 1001 logs a
                // failure and also reports it as an error.
                AdLogger.logEvent(1000, codePos, adPos, FastAdType.SPLASH, renderMessage)
            }

            override fun onRenderFail(code: Int, msg: String) {
                AdLogger.logEvent(1001, codePos, adPos, FastAdType.SPLASH, msg)
                reportError(code, "渲染失败 ： $msg")
            }

            override fun onAdShow() {
                reportShow()
            }

            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                reportClick(clickExtraInfo)
            }

            override fun onSkippedAd() {
                reportSkip()
            }

            override fun onAdTimeOver() {
                reportTimeOver()
            }

            override fun onVipAdFreeClick() {
                splashListener?.onVipClick()
            }
        })
        attachToPage(ad.adView)
    }

    /**
     * The parameter codePos shadows the adapter's own codePos. A fresh Ref, initialized to a
     * non-null value, is shared with BiddingTokenCallback, which writes the fetched token into it.
     */
    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        val token = Ref.ObjectRef<String?>()
        token.element = ""
        AlraToCsjManager.initCsjSDK(BiddingTokenCallback(token, this, codePos, callback))
    }

}
