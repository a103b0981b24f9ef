/*
 * Loads an own-server splash ad and shows it over the page. loadAd builds a SplashAd once the
 * material arrives and tells the base class; showAd wires the ad's render and user events to the
 * base class's reports and then attaches its view; destroyAd releases it.
 */
package com.alrato.api

import adloader.AdLoadCallback
import adloader.AdLoader
import android.app.Activity
import com.alrato.api.splash.SplashAd
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.custom.BaseSplashAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.splash.SplashAdListener
import com.homework.fastad.util.AdLogger
import listener.AdActionListener
import java.lang.ref.SoftReference

/** Own-server splash: AdLoader fetches the material, SplashAd draws it over the page. */
class ApiSplashAdapter(
    reference: SoftReference<Activity>?,
    listener: SplashAdListener?,
    adPos: AdPos,
    codePos: CodePos
) : BaseSplashAdapter(reference, listener, adPos, codePos) {
    private var splashAd: SplashAd? = null

    override fun loadAd() {
        val adSlot = AdSlot(codePos, adPos)
        AdLoader.load(adSlot, FastAdType.SPLASH.adType, null, object : AdLoadCallback {
            override fun onLoaded(apiAdModel: RenderModel) {
                splashAd = SplashAd(apiAdModel, adSlot)
                onAdLoaded()
            }

            override fun onError(code: Int, desc: String?) = reportError(code, desc)
        })
    }

    override fun showAd() {
        // showAd does nothing if it comes before a successful load or after a failed one.
        val ad = splashAd ?: return
        ad.showAdView(activity, object : AdActionListener {
            override fun onRenderSuccess() = AdLogger.logEvent(1000, codePos, adPos, FastAdType.SPLASH, renderMessage)

            // A render failure is logged as an event and also reported as the ad's error, keeping
            // the render code and prefixing the message.
            override fun onRenderFail(code: Int, msg: String) {
                AdLogger.logEvent(1001, codePos, adPos, FastAdType.SPLASH, msg)
                reportError(code, "渲染失败 ： $msg")
            }

            override fun onAdShow() = reportShow()
            override fun onAdClick(clickExtraInfo: ClickExtraInfo) = reportClick(clickExtraInfo)
            override fun onSkippedAd() = reportSkip()
            override fun onAdTimeOver() = reportTimeOver()
            // The VIP ad-free button goes only to the splash listener, if one was given.
            override fun onVipAdFreeClick() {
                splashListener?.onVipClick()
            }
        })
        attachToPage(ad.getAdView())
    }

    override fun destroyAd() {
        // Releases only when a load has built a SplashAd.
        splashAd?.release()
    }
}
