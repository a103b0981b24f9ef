package com.homework.fastad.common.template

import android.view.View
import android.view.ViewGroup
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.util.AdLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the templates that draw a network ad themselves: the slot, the inflated ad view (its
 * root), the views registered with the network's ad for clicks, and the shake state: 1 while the
 * shake is shown, so that a click counts as the shake's click; a hidden shake or turned-off
 * interaction degrades it once the ad is shown.
 */
abstract class BaseTemplate(val adSlot: AdSlot) {
    var adView: ViewGroup? = null
    val rootView: ViewGroup? get() = adView
    val clickViews = ArrayList<View>()
    /**
     * Atomic, so a check-and-set of the release flag from more than one thread sees a single
     * release.
     */
    val released = AtomicBoolean(false)
    var shakeState = 0
    var isDegraded = false
    var isShakeHidden = false
    private var interactEnabled = true

    fun setInteractEnabled(enabled: Boolean) {
        interactEnabled = enabled
    }

    /**
     * A click counts as the shake's click only while the shake is shown (state 1) and interaction
     * is on. Turning interaction off makes every click a plain one.
     */
    fun isShaked(): Boolean = shakeState == 1 && interactEnabled

    /**
     * Either a hidden shake or turned-off interaction is enough to degrade.
     */
    fun shouldDegrade(): Boolean = isShakeHidden || !interactEnabled

    fun reportClickEvent(type: FastAdType) {
        AdLogger.i("shake click $type ${adSlot.adCodePos}")
    }

    fun reportLoadState(type: FastAdType, materialType: Int, status: Int) {
        AdLogger.i("material load $type ${adSlot.adCodePos} material=$materialType status=$status")
    }
}
