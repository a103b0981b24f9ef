package com.homework.fastad.custom

import android.app.Activity
import android.view.View
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.model.local.ClickExtraInfo
import flowadinfo.AdInfo
import java.lang.ref.SoftReference

/**
 * Base of the flow adapters: loadAd/showAd/destroyAd are the network's steps; the report methods
 * hand its results to the base adapter, and addADView puts the rendered view into the spot's
 * container.
 */
abstract class FlowExpressCustomAdapter(
    activityRef: SoftReference<Activity>?,
    @JvmField protected val adInfo: AdInfo?,
    adPos: AdPos,
    codePos: CodePos
) : BaseSupplierAdapter(activityRef?.let { SoftReference<Activity?>(it.get()) }, null, adPos, codePos) {

    // Always true for every adapter of this base.
    val isExpress: Boolean = true

    /** Without a page the network gets the application to load with. */
    val useAppContext: Boolean
        get() = activity == null

    // Example: an adapter class MyAdapter gives "[MyAdapter] ", with a trailing space for the log
    // text.
    val tag: String
        get() = "[${javaClass.simpleName}] "

    val renderMessage: String
        get() = "render ${codePos.adnId}:${codePos.codePosId}"

    abstract fun loadAd()
    abstract fun showAd()
    abstract fun destroyAd()

    open fun onReleaseResources() {}

    override fun onLoad() = loadAd()

    override fun afterShow() = showAd()

    override fun onDestroy() {
        // The network's ad is destroyed before the subclass frees its own resources.
        destroyAd()
        onReleaseResources()
    }

    fun getContainer() = adInfo?.getContainer()

    fun onAdLoaded() = scheduleLoad()

    fun reportError(code: Int, msg: String?) = reportErrorCode(code.toString(), msg)

    fun reportShow() = exposeAd()

    fun reportClick(clickExtraInfo: ClickExtraInfo) = handleClick(clickExtraInfo)

    /** Puts the rendered view into the spot's container (on the main thread). */
    fun addADView(view: View?) {
        // A null view is ignored.
        view ?: return
        MainThreadHolder.getHandler().post {
            // Without adInfo or a container the view is dropped; the view leaves its old parent
            // first, since a view with a parent cannot be added again.
            val container = getContainer() ?: return@post
            (view.parent as? android.view.ViewGroup)?.removeView(view)
            // The container then holds only this ad.
            container.removeAllViews()
            container.addView(view)
        }
    }
}
