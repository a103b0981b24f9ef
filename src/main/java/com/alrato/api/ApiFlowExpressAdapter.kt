/*
 * Adapts a feed-style express ad to FlowExpressCustomAdapter. loadAd builds an AdSlot sized from
 * adInfo and asks AdLoader for a FLOW ad. On success it wraps the returned RenderModel in an
 * ExpressAd, stores it in expressAd and signals onAdLoaded. showAd then shows that stored ad and
 * forwards show, click, render and close events to the base class's report methods, adding the
 * rendered view to the layout. showAd, destroyAd and onReleaseResources act only on the stored ad,
 * so they do nothing before a load succeeds.
 */
package com.alrato.api

import android.app.Activity
import android.view.View
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.FlowExpressCustomAdapter
import com.homework.fastad.flow.multi.RefreshChildType
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdLogger
import java.lang.ref.SoftReference
import adloader.AdLoadCallback
import adloader.AdLoader
import adlistener.ExpressInteractionListener
import com.homework.fastad.model.local.ClickExtraInfo
import expressad.ExpressAd
import flowadinfo.AdInfo

class ApiFlowExpressAdapter(
    codePosReference: SoftReference<Activity>?,
    adInfo: AdInfo?,
    adPos: AdPos,
    codePos: CodePos
) : FlowExpressCustomAdapter(codePosReference, adInfo, adPos, codePos) {
    @JvmField
    var expressAd: ExpressAd? = null

    override fun loadAd() {
        // 1. 构建类
        val adSlot = AdSlot(codePos, adPos).apply {
            // Width and height are 0 when adInfo is null.
            width = adInfo?.getWidth() ?: 0
            height = adInfo?.getHeight() ?: 0
        }

        // 2. 调用adLoader
        AdLoader.load(adSlot, FastAdType.FLOW.adType, adInfo?.getLoadParams(), object :
            AdLoadCallback {
            // The ad is stored and codePos.isDoubleExpress is set before onAdLoaded, so code
            // reacting to the loaded signal already sees both.
            override fun onLoaded(apiAdModel: RenderModel) {
                setExpressAd(ExpressAd(apiAdModel, adSlot))
                codePos.isDoubleExpress =
                    RefreshChildType.isDoubleExpress(adInfo?.getDoubleExpressCode())
                onAdLoaded()
            }

            override fun onError(code: Int, desc: String?) {
                // A failed load only reports the error; expressAd keeps whatever value it had
                // before.
                reportError(code, desc)
            }
        })
    }

    override fun destroyAd() {
        expressAd?.destroy()
        // Clearing the reference turns any later showAd or onReleaseResources call into a no-op.
        expressAd = null
    }

    override fun showAd() {
        // With no loaded ad the safe call skips show entirely, so none of these callbacks fire.
        expressAd?.show(activity, object : ExpressInteractionListener {
            override fun onAdShow() {
                reportShow()
            }

            override fun onAdClick(clickExtraInfo: ClickExtraInfo) {
                reportClick(clickExtraInfo)
            }

            override fun onAdRenderFail(code: Int, message: String) {
                AdLogger.logEvent(
                    1001,
                    codePos,
                    adPos,
                    FastAdType.FLOW,
                    message
                )
                // Event 1001 is logged with the raw message, while the reported error carries a
                // prefixed message text.
                reportError(code, "渲染失败 ： $message")
            }

            override fun onAdRenderSuccess(view: View?) {
                AdLogger.logEvent(
                    1000,
                    codePos,
                    adPos,
                    FastAdType.FLOW,
                    renderMessage
                )
                // The view may be null; it is passed unchanged to both bindAdView and addADView.
                adInfo?.bindAdView(codePos, view)
                addADView(view)
            }

            override fun onAdClose() {
                closeAd()
            }
        })
    }

    fun setExpressAd(expressAd: ExpressAd?) {
        this.expressAd = expressAd
    }

    /**
     * Unlike destroyAd, this releases the ad but keeps the reference, so showAd can still reach it
     * afterwards.
     */
    override fun onReleaseResources() {
        expressAd?.release()
    }
}
