package nativead

import android.view.View
import android.view.ViewGroup
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.util.AdLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the network splash templates: the slot, the inflated ad view, the views registered with
 * the network's ad for clicks (view to click kind), and the interaction state: 1 while the shake is
 * shown, so that a click counts as the shake's click; the default (slide) interaction has no shake.
 */
abstract class BaseRenderAd(private val adSlot: AdSlot) {
    private var adView: ViewGroup? = null
    /**
     * Keyed by view, so a view registered twice keeps only its last click kind.
     */
    private val clickViews = HashMap<View, Int>()
    private val released = AtomicBoolean(false)
    private var interactStatus = 0
    private var defaultInteract = false
    private var shakeStopped = false

    fun getAdSlot(): AdSlot = adSlot
    fun getAdView(): ViewGroup? = adView
    fun setAdView(view: ViewGroup?) {
        adView = view
    }

    /**
     * This is the live map, and callers register their views into it directly.
     */
    fun getClickViewMap(): MutableMap<View, Int> = clickViews
    fun releasedFlag(): AtomicBoolean = released

    fun setInteractStatus(status: Int) {
        interactStatus = status
    }

    fun setDefaultInteract(enabled: Boolean) {
        defaultInteract = enabled
    }

    /**
     * Only status 1 counts as a shake click; any other value does not.
     */
    fun isShakeClick(): Boolean = interactStatus == 1

    /** Without the shake (default interaction), its parts go once the ad is rendered. */
    fun shouldStopShake(): Boolean = defaultInteract

    fun isShakeStopped(): Boolean = shakeStopped
    fun setShakeStopped(stopped: Boolean) {
        shakeStopped = stopped
    }

    /**
     * Resetting the status to 0 means a later click no longer counts as the shake's click.
     */
    open fun stopShake() {
        interactStatus = 0
    }

    fun reportShakeClick(type: FastAdType) {
        AdLogger.i("shake click $type ${adSlot.adCodePos}")
    }

    fun reportMaterialLoad(type: FastAdType, materialType: Int, status: Int) {
        AdLogger.i("material load $type ${adSlot.adCodePos} material=$materialType status=$status")
    }
}
