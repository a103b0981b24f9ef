package base

import android.view.View
import android.view.ViewGroup
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.util.AdLogger
import com.qq.e.ads.nativ.NativeUnifiedADData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the YLH interstitial templates: the YLH ad, the server's drawing of it and the slot, the
 * inflated ad view, the views bound to the ad for clicks, and the shake state: startShake(1) while
 * the shake is shown (a click then counts as the shake's), showCloseOnly when there is none, in
 * which case the shake parts go once the ad is seen.
 */
abstract class BaseInterstitial(
    val ad: NativeUnifiedADData,
    val renderModel: RenderModel,
    val adSlot: AdSlot
) {
    var adView: ViewGroup? = null
    val clickViews = ArrayList<View>()
    val destroyed = AtomicBoolean(false)
    /**
     * 0 means no shake and 1 means the shake is on show; closeOnShake sets it back to 0.
     */
    private var shakeMode = 0
    private var closeOnly = false

    fun startShake(mode: Int) {
        shakeMode = mode
    }

    fun showCloseOnly(only: Boolean) {
        closeOnly = only
    }

    /**
     * Only mode 1 counts, so any other value passed to startShake behaves as no shake.
     */
    fun checkInteractive(): Boolean = shakeMode == 1

    fun checkShakeCloseEnabled(): Boolean = closeOnly

    fun closeOnShake() {
        shakeMode = 0
    }

    /**
     * This only logs the click; nothing is reported to the ad network from here.
     */
    fun trackClick(type: FastAdType) {
        AdLogger.i("shake click $type ${adSlot.adCodePos}")
    }

    fun trackEvent(type: FastAdType, materialType: Int, status: Int) {
        AdLogger.i("material load $type ${adSlot.adCodePos} material=$materialType status=$status")
    }
}
