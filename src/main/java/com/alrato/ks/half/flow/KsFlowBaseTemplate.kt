package com.alrato.ks.half.flow

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.util.AdLogger
import com.kwad.sdk.api.KsNativeAd
import listener.RenderListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the KS flow templates: the app draws the server's material, then registers its views
 * (viewTags) with the KS ad, which reports the exposure and the clicks. A shake state 1 makes a
 * click count as a shake click.
 */
abstract class KsFlowBaseTemplate(
    protected val ksAd: KsNativeAd,
    protected val renderModel: RenderModel,
    protected val adSlot: AdSlot
) {
    protected var activity: Activity? = null
    protected var listener: RenderListener? = null
    protected var rootView: ViewGroup? = null
        /**
         * Only this class sets it, through attachRootView.
         */
        private set
    protected val viewTags = HashMap<View, Int>()
    protected var isHidden = false
    protected val destroyedFlag = AtomicBoolean(false)
    private var shakeState = 0
    private var ctrMutex = false
    private var interactEnabled = false

    /** The KS ad reports video play start and end. */
    protected val reporter: KsNativeAd get() = ksAd

    /**
     * Keeps the page and the listener. Without the page, onRenderFinished neither reports nor
     * registers.
     */
    open fun render(activity: Activity, listener: RenderListener?) {
        this.activity = activity
        this.listener = listener
    }

    fun attachRootView(view: ViewGroup?) {
        rootView = view
    }

    fun setShakeState(state: Int) {
        shakeState = state
    }

    fun setCtrMutexEnabled(enabled: Boolean) {
        ctrMutex = enabled
    }

    fun setInteractEnabled(enabled: Boolean) {
        interactEnabled = enabled
    }

    fun reportState(type: FastAdType, materialType: Int, status: Int) {
        AdLogger.i("material load $type ${adSlot.adCodePos} material=$materialType status=$status")
    }

    /** The material is on screen: the view goes to the adapter, the tagged views to the KS ad. */
    fun onRenderFinished() {
        val root = rootView ?: return
        // Both the root and the activity are needed; without either, nothing is reported or
        // registered.
        val page = activity ?: return
        listener?.onAdRenderSuccess(root)
        ksAd.registerViewForInteraction(page, root, viewTags, object : KsNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View?, ad: KsNativeAd?) {
                val shake = shakeState == 1
                // Shake state 1 gives (2, true, true). Otherwise it gives (1, false,
                // interactEnabled || !ctrMutex), so the third flag is false only with ctrMutex on
                // and interaction off.
                listener?.onClick(ClickExtraInfo(if (shake) 2 else 1, shake, interactEnabled || !ctrMutex))
            }

            override fun onAdShow(ad: KsNativeAd?) {
                listener?.onShow()
            }

            override fun handleDownloadDialog(listener: DialogInterface.OnClickListener?): Boolean = false
            override fun onDownloadTipsDialogShow() {}
            override fun onDownloadTipsDialogDismiss() {}
        })
    }

    /** Stops the interaction; the ad stays. */
    open fun hide() {
        // Only the shake state is reset, so later clicks count as plain clicks; the views stay
        // registered.
        shakeState = 0
    }

    open fun destroy() {
        // With the listener gone, later SDK callbacks reach no one.
        listener = null
        viewTags.clear()
    }
}
