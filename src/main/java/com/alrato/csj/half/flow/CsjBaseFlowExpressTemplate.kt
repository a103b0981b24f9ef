package com.alrato.csj.half.flow

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.alrato.csj.half.open.CsjAdSlot
import com.homework.fastad.FastAdType
import com.homework.fastad.util.AdLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the CSJ flow templates: the template inflates adView from the server's drawing, fills
 * clickList with the views that count as clicks and registers them with the CSJ ad, which reports
 * the exposure and clicks to adActionListener.
 */
abstract class CsjBaseFlowExpressTemplate(protected val csjAdSlot: CsjAdSlot) {
    protected var activity: Activity? = null
    protected var adActionListener: CsjFlowExpressAdActionListener? = null
    protected var adView: ViewGroup? = null
    protected val clickList = ArrayList<View>()
    protected val hasDestroyed = AtomicBoolean(false)

    /**
     * Keeps the page and the listener. An override that skips this has no listener to report to.
     */
    open fun generateAdView(activity: Activity, listener: CsjFlowExpressAdActionListener?) {
        this.activity = activity
        this.adActionListener = listener
    }

    fun materialLoadStatus(type: FastAdType, materialType: Int, status: Int) {
        AdLogger.i("material load $type ${csjAdSlot.adCodePos} material=$materialType status=$status")
    }

    /**
     * The listener is dropped first, so nothing is reported after destroy. Then the click list is
     * emptied and adView is detached from its parent.
     */
    open fun destroy() {
        adActionListener = null
        clickList.clear()
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adView = null
    }
}
