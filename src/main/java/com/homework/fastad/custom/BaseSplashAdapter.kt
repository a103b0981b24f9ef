package com.homework.fastad.custom

import android.app.Activity
import android.view.View
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.splash.SplashAdListener
import com.homework.fastad.splash.tool.SplashAttachUtil
import java.lang.ref.SoftReference

/**
 * Base of the splash adapters: loadAd/showAd/destroyAd are the network's steps. The splash view
 * goes onto the page in the root tagged "splash_create_root" (the spot removes it when the splash
 * ends); skip and time-over go to the splash spot together with the close that ends the splash.
 */
abstract class BaseSplashAdapter(
    reference: SoftReference<Activity>?,
    @JvmField protected val splashListener: SplashAdListener?,
    adPos: AdPos,
    codePos: CodePos
) : BaseSupplierAdapter(reference?.let { SoftReference<Activity?>(it.get()) }, null, adPos, codePos) {

    // Each network's steps: onLoad runs loadAd, afterShow posts showAd, onDestroy runs destroyAd.
    abstract fun loadAd()
    abstract fun showAd()
    abstract fun destroyAd()

    override fun onLoad() = loadAd()

    /** The templates draw on the main thread. */
    override fun afterShow() {
        // Checked when the post runs, so an ad destroyed in the meantime is never drawn.
        MainThreadHolder.getHandler().post { if (!isDestroyed()) showAd() }
    }

    override fun onDestroy() = destroyAd()

    /** Without a page the network gets the application to load with. */
    val useAppContext: Boolean
        get() = activity == null

    // Example: network "a" with code position "123" gives "render a:123".
    val renderMessage: String
        get() = "render ${codePos.adnId}:${codePos.codePosId}"

    /** Puts the splash view over the page. */
    fun attachToPage(view: View?) = SplashAttachUtil.attachToActivity(activity, view)

    // The network's load success is handed to the base adapter.
    fun onAdLoaded() = scheduleLoad()
    // The network's numeric code is passed on as a string.
    fun reportError(code: Int, msg: String?) = reportErrorCode(code.toString(), msg)
    fun reportShow() {
        // The base adapter records the exposure before the splash spot hears of it.
        exposeAd()
        splashListener?.onAdShown()
    }
    fun reportClick(clickExtraInfo: ClickExtraInfo) = handleClick(clickExtraInfo)

    /** The splash ends: the spot hears the close and then the skip. */
    fun reportSkip() {
        splashListener?.onAdClosed(codePos)
        splashListener?.onAdSkip(codePos)
    }

    // Same order as reportSkip: the close first, then the time-over.
    fun reportTimeOver() {
        splashListener?.onAdClosed(codePos)
        splashListener?.onAdTimeOver(codePos)
    }
}
