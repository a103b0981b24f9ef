/*
 * Adapts a CSJ feed ad to the flow express custom adapter. loadAd initialises the SDK, loads one
 * TTFeedAd and has CsjRequestApiAdManager turn it into a RenderModel kept in a RenderHolder, after
 * which onAdLoaded signals readiness. showAd then routes the holder's show, click, render and
 * close events to the base class's reporting methods. requestBidding separately fetches a bidding
 * token on an IO coroutine and passes a token, possibly empty, to the callback on both SDK init
 * outcomes. The cached slot builder, the loaded ad and the holder are shared state, and destroyAd
 * clears the last two.
 */
package com.alrato.csj

import flowadinfo.AdInfo
import com.bytedance.sdk.openadsdk.SlotOption
import android.app.Activity
import android.text.TextUtils
import android.view.View
import debug.AppDebug
import com.homework.fastad.model.local.ClickExtraInfo
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.alrato.csj.half.open.CsjAdSlot
import com.alrato.csj.half.request.CsjRequestApiAdManager
import com.homework.fastad.FastAdType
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
import display.DensityUtil as DisplayUtils
import interaction.AdInteractionListener
import java.lang.ref.SoftReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import render.RenderHolder
import callback.RenderCallback

class CsjHalfFlowExpressAdapter : FlowExpressCustomAdapter {

    /**
     * Built on the first createAdSlot call and then reused, so later calls keep its code id and
     * sizes; only the bid token changes per call.
     */
    private var slotBuilder: AdSlot.Builder? = null

    /**
     * Set only after the render model request succeeds; showAd does nothing while this is null.
     */
    private var renderHolder: RenderHolder? = null

    /**
     * The first ad of the feed load result; destroyAd releases it.
     */
    private var expressAd: TTFeedAd? = null

    constructor(
        activity: SoftReference<Activity>?,
        adInfo: AdInfo?,
        adPos: AdPos,
        codePos: CodePos
    ) : super(activity, adInfo, adPos, codePos) {
    }

    /**
     * Gives the SDK both a pixel size for images and a dp size for the express view. For example,
     * with adInfo width 360 at a density of 3, the image width is 1080 px and the express width is
     * 360 dp.
     */
    private fun createAdSlot(codePos: CodePos, biddingToken: String?): AdSlot {
        // Falls back to the app context when the adapter has no activity.
        val ctx = activity ?: AppDebug.getContext()
        // Default width is the full screen width in dp; the default height of 0 stays when adInfo
        // is absent.
        var adSlotWidthDp =
            DisplayUtils.px2dp(ctx, DisplayUtils.getScreenWidth(ctx)
            ).toFloat()

        var adSlotHeightDp = 0.0f

        // With adInfo present, both dimensions come from it, replacing the screen-width default.
        if (adInfo != null) {
            // Prefer the size given by the ad info, fall back to the screen width
            val gdtConfig = adInfo
            adSlotWidthDp = if (gdtConfig != null) gdtConfig.getWidth().toFloat() else DisplayUtils.px2dp(
                ctx, DisplayUtils.getScreenWidth(ctx)
            ).toFloat()

            val adInfo = adInfo
            adSlotHeightDp = if (adInfo != null) adInfo.getHeight().toFloat() else 0f
        }

        val adSlotWidth = DisplayUtils.dp2px(ctx, adSlotWidthDp)
        val adSlotHeight = DisplayUtils.dp2px(ctx, adSlotHeightDp)
        if (slotBuilder == null) {
            slotBuilder = AdSlot.Builder()
                .setCodeId(codePos.codePosId)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setImageAcceptedSize(adSlotWidth, adSlotHeight).setExpressViewAcceptedSize(adSlotWidthDp, adSlotHeightDp)
                .setSlotOption(SlotOption.Builder().setEnabled(true).build())
        }
        val builder = slotBuilder

        // Bidding requests pass null here, while feed loads pass the server bid key.
        return builder!!.withBid(biddingToken).build()
    }

    /**
     * The CsjAdSlot gets adInfo's size, or 0 for each side without adInfo, plus the ad config when
     * one exists.
     */
    override fun loadAd() {

        val csjAdSlot = CsjAdSlot(
            codePos,
            adPos
        )
        csjAdSlot.width = adInfo?.getWidth() ?: 0
        csjAdSlot.height = adInfo?.getHeight() ?: 0
        val config = getAdConfig()
        if(config != null){
            csjAdSlot.setAdQConfig(config)
        }

        // The feed load runs only after the SDK reports a successful init; a failed init reports
        // error 9916 instead.
        AlraToCsjManager.initCsjSDK(object : AdLoadListener {
            override fun success() {
                loadExpressAd(csjAdSlot)
            }

            override fun fail(code: Int, message: String) {
                reportError(AdError2.create("9916"))
            }

        })

    }


    /**
     * Nulling both fields stops showAd and any later release from touching the destroyed objects.
     */
    override fun destroyAd() {
        renderHolder?.destroy()
        renderHolder = null

        expressAd?.destroy()
        expressAd = null
    }

    @Throws(JSONException::class)
    override fun showAd() {
        // Requires a prior successful load, because renderHolder is only set in the render success
        // callback.
        renderHolder?.showAd(activity, object : AdInteractionListener {
            override fun onAdShow() {
                if (AppDebug.isDebug()) {
                    Logger.info(tag + "onAdShow")
                }
                reportShow()
            }

            override fun onAdClick(clickArea: ClickExtraInfo) {
                if (AppDebug.isDebug()) {
                    Logger.info(tag + "onAdClicked")
                }
                reportClick(clickArea)
            }

            // Logs event 1001 with the SDK message, then reports 9915 carrying both the code and
            // the message.
            override fun onRenderFail(p0: Int, p1: String) {
                AdLogger.logEvent(
                    1001,
                    codePos,
                    adPos,
                    FastAdType.FLOW,
                    p1
                )

                if (AppDebug.isDebug()) {
                    Logger.info(tag + "onRenderFail")
                }
                reportError(AdError2.create("9915", tag + p0 + "， " + p1))
            }

            override fun onAdClose() {
                closeAd()
            }

            // Binds the rendered view to adInfo before handing it to addADView.
            override fun onAdRenderSuccess(ad: View?) {
                AdLogger.logEvent(
                    1000,
                    codePos,
                    adPos,
                    FastAdType.FLOW,
                    renderMessage
                )
                if (AppDebug.isDebug()) {
                    Logger.info(tag + "onRenderSuccess")
                }
                adInfo?.bindAdView(codePos, ad)
                addADView(ad)
            }
        })

    }


    override fun requestBidding(codePos: CodePos, callback: AdCallback) {
        // Captured by both callbacks; it stays empty when SDK init fails, so the fail path hands
        // back an empty token.
        var biddingToken: String? = ""
        AlraToCsjManager.initCsjSDK(object : AdLoadListener {
            override fun success() {

                // The token is fetched off the main thread.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        // The slot is built without a bid token; a null result becomes an empty
                        // string in the callback.
                        biddingToken = AlraToCsjManager.instance.getSdkConfig()?.getBiddingToken(
                            createAdSlot(codePos, null),
                            true,
                            5
                        )

                    } catch (e: Exception) {
                        // Errors are only printed, and the finally block still delivers whatever
                        // token was obtained.
                        e.printStackTrace()
                    } finally {
                        // The token is reported and returned on the main thread whatever the
                        // outcome.
                        withContext(Dispatchers.Main) {
                            AdTrackLog.reportToken(
                                "csj",
                                biddingToken
                            )

                            callback.onToken(biddingToken ?: "")
                        }
                    }
                }
            }

            override fun fail(code: Int, msg: String) {
                AdLogger.log(
                    "csj",
                    "$code---$msg"
                )
                callback.onToken(biddingToken ?: "")
            }

        })

    }

    fun loadExpressAd(adSlot: CsjAdSlot?) {
        var adNative: TTAdNative? = null
        // A non-empty bidKey from the server response makes this a bid load; otherwise a plain
        // slot is used.
        val feedAdSlot: AdSlot = if (codePos.thirdInfoRes != null && !TextUtils.isEmpty(
                codePos.thirdInfoRes?.bidKey
            )
        ) {
            createAdSlot(codePos, codePos.thirdInfoRes?.bidKey)
        } else {
            createAdSlot(codePos, null)
        }
        // Chooses between the application context and the activity for creating the ad native.
        if (useAppContext) {
            val adManager = AlraToCsjManager.instance.getSdkConfig()
            if (adManager != null) {
                adNative = adManager.createAdNative(AppDebug.getContext())
            }
        } else {
            val adManager = AlraToCsjManager.instance.getSdkConfig()
            if (adManager != null) {
                adNative = adManager.createAdNative(activity)
            }
        }

        // Skipped when no SDK config was available, since adNative stays null.
        adNative?.loadFeedAd(feedAdSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                this@CsjHalfFlowExpressAdapter.reportError(code, message)
            }

            override fun onFeedAdLoad(list: MutableList<TTFeedAd>?) {
                try {
                    // An empty or null list is reported as 9901.
                    if (list == null || list.isEmpty()) {
                        reportErrorCode("9901", "ttNativeExpressAd is null ")
                        return
                    }
                    // Only the first ad is used, matching setAdCount(1).
                    expressAd = list.get(0)
                    // Computed before the asynchronous render request and stored on codePos once
                    // rendering succeeds.
                    val isDoubleExpress =
                        RefreshChildType.isDoubleExpress(adInfo?.getDoubleExpressCode())
                    val manager = CsjRequestApiAdManager
                    manager.request(adSlot, expressAd, null, object : RenderCallback {
                        override fun onFailure(code: Int, message: String) {
                            this@CsjHalfFlowExpressAdapter.reportError(code, message)
                        }

                        override fun onSuccess(renderModel: RenderModel) {

                            // Holds the ad, its render model and the CsjAdSlot together so showAd
                            // can render them later.
                            renderHolder = RenderHolder(
                                expressAd,
                                renderModel,
                                adSlot
                            )
                            // Set before onAdLoaded so listeners see the double express flag.
                            codePos.isDoubleExpress = isDoubleExpress
                            onAdLoaded()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    reportErrorCode("9902", "")
                }
            }
        })
    }

    /**
     * Only releases the holder's resources; the holder and ad references stay until destroyAd.
     */
    override fun onReleaseResources() {
        renderHolder?.release()
    }

}
