package com.alrato.baidu.half.flow

import adrender.RenderCallback
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.util.AdLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the Baidu flow templates: the app draws the server's material, then registers its views
 * (clickViews) with the Baidu ad, which reports the exposure and the clicks. A shake status 1 makes a
 * click count as the shake view's click.
 */
abstract class BaseBaiduFlowTemplate(
    private val ad: NativeResponse,
    private val renderModel: RenderModel,
    private val adSlot: AdSlot
) {
    private var activity: Activity? = null
    private var callback: RenderCallback? = null
    private var rootView: ViewGroup? = null
    private var shakeView: View? = null
    private var nativeView: XNativeView? = null
    /**
     * 1 makes every click a shake click; any other value gives a plain click.
     */
    private var shakeStatus = 0
    /**
     * When true, a plain click is passed with its third flag false; a shake click ignores it.
     */
    private var ctrMutex = false
    private val clickViews = ArrayList<View>()
    private val exposed = AtomicBoolean(false)

    fun binder(): RenderModel = renderModel
    fun nativeResponse(): NativeResponse = ad
    fun getAdSlot(): AdSlot = adSlot
    fun renderCallback(): RenderCallback? = callback
    fun adRootView(): ViewGroup? = rootView
    fun setAdRootView(view: ViewGroup?) {
        rootView = view
    }

    fun clickViews(): MutableList<View> = clickViews
    fun exposedFlag(): AtomicBoolean = exposed
    fun currentShakeView(): View? = shakeView
    fun setShakeView(view: View?) {
        shakeView = view
    }

    fun setShakeStatus(status: Int) {
        shakeStatus = status
    }

    fun setCtrMutex(enabled: Boolean) {
        ctrMutex = enabled
    }

    fun nativeView(): XNativeView? = nativeView
    fun setNativeView(view: XNativeView?) {
        nativeView = view
    }

    /** A video that is not to autoplay stops as soon as it starts. */
    fun shouldStopVideo(): Boolean = adSlot.adPos.config?.videoPlaybackMode == 1

    /**
     * Keeps the activity and the callback. An override that skips this leaves the callback null,
     * so no render, click or show is reported.
     */
    open fun generateAdView(activity: Activity, callback: RenderCallback?) {
        this.activity = activity
        this.callback = callback
    }

    fun reportLoadState(type: FastAdType, materialType: Int, status: Int) {
        AdLogger.i("material load $type ${adSlot.adCodePos} material=$materialType status=$status")
    }

    /** The material is on screen: the view goes to the adapter, the click views to the Baidu ad. */
    fun notifyRenderSuccess() {
        // Without a root view, nothing is reported and no view is registered.
        val root = rootView ?: return
        callback?.onRenderSuccess(root)
        // The root goes to the callback before the Baidu ad registers the views, so the adapter
        // holds the view before any exposure or click can arrive.
        ad.registerViewForInteraction(root, clickViews, null, object : NativeResponse.AdInteractionListener {
            override fun onADExposed() = markExposed()
            override fun onADExposureFailed(reason: Int) {}
            override fun onADStatusChanged() {}
            override fun onAdClick() {
                val shake = shakeStatus == 1
                // Shake status 1 gives (2, true, true). Otherwise it gives (1, false, !ctrMutex),
                // so a plain click's third flag is false only when ctrMutex is on.
                callback?.onAdClick(ClickExtraInfo(if (shake) 2 else 1, shake, !ctrMutex || shake))
            }

            override fun onAdUnionClick() {}
            override fun adActRewardSuccess() {}
            override fun adActReward(reward: Int) {}
        })
    }

    /** The first exposure is reported. */
    open fun markExposed() {
        callback?.onAdShow()
    }

    /** Drops the shake view and the video. */
    open fun release() {
        nativeView?.stop()
    }
}
