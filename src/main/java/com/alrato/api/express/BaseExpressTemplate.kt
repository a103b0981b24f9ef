package com.alrato.api.express

import android.app.Activity
import android.view.View
import com.alrato.api.R
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.tool.ReportAdnInfo
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.util.AdLogger
import interact.InteractView
import listener.RenderListener
import motion.ClickMotion
import motion.ShakeSensorData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the own-server flow templates: holds the material, the slot, the page and the root
 * view; turns a click or shake on the ad into a reported click, and the close button into a close.
 */
abstract class BaseExpressTemplate(
    private val apiAdModel: RenderModel,
    private val apiAdSlot: AdSlot
) {
    private var activity: Activity? = null
    private var listener: RenderListener? = null
    private var root: View? = null
    private var interact: InteractView? = null
    /**
     * Shared through destroyedFlag; once it is set, handleInteract ignores all input.
     */
    private val destroyed = AtomicBoolean(false)

    /**
     * Subclasses must call super first, or activityContext and renderListener find nothing.
     */
    open fun render(activity: Activity, renderListener: RenderListener?) {
        this.activity = activity
        this.listener = renderListener
    }

    abstract fun onVisibilityChanged(visibility: Int)

    /** Gives up a strategy-driven shake for the plain detector (the template decides whether it can). */
    open fun downgrade() {}

    fun setRootView(view: View?) {
        root = view
        // The close button is looked up in each new root; a root without id_ad_close gets no close
        // handler.
        view?.findViewById<View>(R.id.id_ad_close)?.setOnClickListener { listener?.onClose() }
    }

    fun rootView(): View? = root
    fun renderModel(): RenderModel = apiAdModel
    fun adSlot(): AdSlot = apiAdSlot
    fun renderListener(): RenderListener? = listener
    /**
     * This throws if it is called before render has set the activity.
     */
    fun activityContext(): Activity = activity!!
    fun destroyedFlag(): AtomicBoolean = destroyed

    fun setInteractView(view: InteractView?) {
        interact = view
    }

    fun interactView(): InteractView? = interact

    /**
     * A click (actType 1) or a shake (actType 2) on the ad: its click URLs are called and the
     * adapter hears the click.
     */
    fun handleInteract(actType: Int, interactType: Int, accData: ShakeSensorData? = null, motion: ClickMotion? = null) {
        // Input after destruction is dropped, so a released ad reports no click.
        if (destroyed.get()) return
        AdLogger.d("ad interact act=$actType type=$interactType motion=$motion shake=$accData")
        // The click URLs are reported before the listener hears of the click, and even when no
        // listener is set.
        ReportAdnInfo.reportClick(apiAdModel.reportInfo?.click)
        // Only actType 2 marks the click as a shake; 1 or any other value counts as a plain click.
        val info = ClickExtraInfo(clickType = actType, isShaked = actType == 2, isEffective = true)
        info.clickAreaType = interactType
        listener?.onClick(info)
    }

    /** Logs how loading the material went (status 1 loaded, 2 failed). */
    fun reportLoad(type: FastAdType, materialType: Int, status: Int) {
        AdLogger.i("material load $type ${apiAdSlot.adCodePos} material=$materialType status=$status")
    }

    /** Stops the ad's media. */
    open fun release() {
        interact?.release()
    }

    /**
     * Unlike release, this also drops the interact view and the listener, so later clicks reach no
     * one.
     */
    open fun destroy() {
        interact?.release()
        interact = null
        listener = null
    }
}
