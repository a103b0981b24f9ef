package adbase

import android.view.View
import android.view.ViewGroup
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.util.AdLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the network interstitial templates: the slot, the inflated ad view, the views registered
 * with the network's ad for clicks (view to click kind), and the shake state: 1 while the shake
 * interaction is shown, so that a click counts as the shake's click.
 */
abstract class BaseInterstitialAd(private val adSlot: AdSlot) {
    private var adView: ViewGroup? = null
    private val clickViews = HashMap<View, Int>()
    private val released = AtomicBoolean(false)
    private var shakeDestroyed = false
    private var shakeDisabled = false
    /**
     * 0 while no shake is shown, 1 while it is; destroyShake sets it back to 0.
     */
    private var shakeStatus = 0

    fun getAdSlot(): AdSlot = adSlot
    fun getAdView(): ViewGroup? = adView
    fun setAdView(view: ViewGroup?) {
        adView = view
    }

    /**
     * The live map, so registrations made through it stay with the ad.
     */
    fun getClickViews(): MutableMap<View, Int> = clickViews
    /**
     * The flag itself is handed out, so every holder sees one released state.
     */
    fun getReleasedFlag(): AtomicBoolean = released

    fun isShakeDestroyed(): Boolean = shakeDestroyed
    fun setShakeDestroyed(destroyed: Boolean) {
        shakeDestroyed = destroyed
    }

    fun setShakeStatus(status: Int) {
        shakeStatus = status
    }

    fun setShakeDisabled(disabled: Boolean) {
        shakeDisabled = disabled
    }

    /**
     * A disabled shake never turns a click into a shake click, even with status 1.
     */
    fun isShakeClick(): Boolean = shakeStatus == 1 && !shakeDisabled

    /** With the shake off (disabled or not shown), the shake parts go once the ad is shown. */
    fun needDestroyShake(): Boolean = shakeDisabled || shakeStatus == 0

    open fun destroyShake() {
        shakeStatus = 0
    }

    fun reportShakeClick(type: FastAdType) {
        AdLogger.i("shake click $type ${adSlot.adCodePos}")
    }

    fun reportMaterialLoad(type: FastAdType, materialType: Int, status: Int) {
        AdLogger.i("material load $type ${adSlot.adCodePos} material=$materialType status=$status")
    }
}
