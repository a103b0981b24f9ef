/*
 * The activity is held only softly, and the strategy is built once the position's config arrives.
 * loadAd must come before show, because show needs the strategy's current adapter. A load failure
 * and a close each reach the listener at most once through their flags. After destroy, a pending
 * config callback builds nothing and later load errors are dropped.
 */
package com.homework.fastad.core

import android.app.Activity
import android.os.SystemClock
import android.view.View
import com.homework.fastad.FastAdType
import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.strategy.BaseDispatcherStrategy
import com.homework.fastad.strategy.CacheDispatcherStrategy
import com.homework.fastad.util.AdError2
import com.homework.fastad.util.AdLogger
import java.lang.ref.SoftReference

/**
 * An ad spot of the host: loadAd(adPosId) waits for the position's config, runs the waterfall of
 * its code positions and tells the listener the result; show(activity) shows the winner. The
 * adapter's events come back through the strategy to the open callbacks below.
 */
abstract class AdSpot(activity: Activity, private val listener: AdSpotListener?, val adType: FastAdType) {

    /**
     * getActivity may return null once the activity is reclaimed, so callers must check it.
     */
    private val activityRef = SoftReference(activity)
    private var destroyed = false
    private var failNotified = false
    private var closeNotified = false

    /**
     * Empty until loadAd sets it; it also tags every log line from trackEvent.
     */
    var posId: String = ""
        private set
    var strategy: BaseDispatcherStrategy? = null
        private set
    /**
     * Read only when the config arrives, so it must be set before then to reach the strategy.
     */
    var extraInfo: String? = null

    val codePos: CodePos? get() = strategy?.codePos

    /** The host's listener. */
    val adSpot: AdSpotListener? get() = listener

    fun getActivity(): Activity? = activityRef.get()
    fun getAdListener(): AdSpotListener? = listener
    fun pos(): AdPos? = strategy?.adPos
    fun getAdPos(): AdPos? = pos()
    fun dispatcherStrategy(): BaseDispatcherStrategy? = strategy
    fun isDestroyed(): Boolean = destroyed
    fun setDestroyed(destroyed: Boolean) {
        this.destroyed = destroyed
    }

    open fun loadAd(adPosId: String) {
        posId = adPosId
        val start = SystemClock.elapsedRealtime()
        AlraToStrategyConfig.obtainInstance().waitAdPosConfig(adPosId) {
            // The strategy is built and started through MainThreadHolder's handler; the destroyed
            // check skips this if destroy came while the config was pending.
            MainThreadHolder.getHandler().post {
                if (destroyed) return@post
                val s = extraInfo?.let {
                    CacheDispatcherStrategy(adPosId, adType, this, 0 to start, it)
                } ?: CacheDispatcherStrategy(adPosId, adType, this, 0 to start)
                strategy = s
                s.start()
            }
        }
    }

    open fun show(activity: Activity?) {
        val adapter = strategy?.currentAdapter
        // Without a strategy or a current adapter, show only logs a warning, and the listener
        // hears nothing.
        if (adapter == null) {
            AdLogger.w("show without a loaded ad: $posId")
            return
        }
        adapter.show(activity)
    }

    open fun destroy() {
        destroyed = true
        strategy?.destroy()
    }

    /** The waterfall found its ad. */
    open fun onAdReady(cp: CodePos) {
        trackEvent("adapterDidLoad", cp)
        listener?.onAdLoadSuccess(AlraToExtraInfo(posId, cp.adnId, cp.codePosId, cp.price))
    }

    /** The waterfall ended without an ad; the listener hears it once. */
    open fun reportError(error: AdError2) {
        // After destroy the error is dropped without setting the flag.
        if (failNotified || destroyed) return
        failNotified = true
        AdLogger.w("spot $posId failed: $error")
        listener?.onAdLoadFail(error)
    }

    open fun onShowError(pos: CodePos, error: AdError2?) {
        // A null error is replaced by AdError2.create("9903"), so the listener always gets an
        // error object.
        listener?.onAdRenderFail(error ?: AdError2.create("9903"))
    }

    open fun onAdClick(pos: CodePos, adInfo: ClickExtraInfo) {
        trackEvent("adapterDidClick", pos)
        listener?.onAdClicked()
    }

    open fun onAdExposed(pos: CodePos) {
        // The flag on the shared CodePos is set before the host is told.
        pos.hasReportShow = true
        trackEvent("adapterDidShow", pos)
        listener?.onAdExposure()
    }

    open fun onRenderSuccess(pos: CodePos, adView: View) {}

    open fun onAdClosed(pos: CodePos?) {
        trackEvent("adapterDidClose", pos)
        notifyClose()
    }

    /** The host hears the close once. */
    private fun notifyClose() {
        if (closeNotified) return
        closeNotified = true
        listener?.onAdClose()
    }

    open fun onMemberEntranceClick() {}

    /** Leaves the ad (the splash goes on to the host's page). */
    open fun jump(pos: CodePos?) {
        trackEvent("jump", pos)
        // Destroy comes first; a close that onAdClosed has already sent is not repeated.
        destroy()
        notifyClose()
    }

    /**
     * Only a debug log line of type, position id and code position; pos may be null.
     */
    fun trackEvent(name: String, pos: CodePos?) {
        AdLogger.d("[$adType $posId] $name $pos")
    }
}
