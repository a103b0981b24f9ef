package adtemplate

import android.view.View
import android.view.ViewGroup
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.util.AdLogger
import com.qq.e.ads.nativ.NativeUnifiedADData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the YLH templates: the YLH ad, the server's drawing of it and the slot; the views bound
 * to the ad for clicks (getClickViews), and how a click counts: interact mode 1 makes it a shake
 * click, normal click mode a plain one.
 */
abstract class BaseAdTemplate(
    private val adData: NativeUnifiedADData,
    private val renderModel: RenderModel,
    private val adSlot: AdSlot
) {
    private var adView: ViewGroup? = null
    private val clickViews = ArrayList<View>()
    /**
     * The flag itself is handed out, so every holder sees one destroyed state.
     */
    private val destroyFlag = AtomicBoolean(false)
    /**
     * 1 while the shake interaction is on, 0 once destroyInteract runs.
     */
    private var interactMode = 0
    private var ctrMutex = false
    private var normalClick = false

    fun getAdData(): NativeUnifiedADData = adData
    fun getRenderModel(): RenderModel = renderModel
    fun getAdSlot(): AdSlot = adSlot
    fun getAdView(): ViewGroup? = adView
    fun setAdView(view: ViewGroup?) {
        adView = view
    }

    /**
     * The live list, not a copy; views added here are the ones bound for clicks.
     */
    fun getClickViews(): MutableList<View> = clickViews
    fun getDestroyFlag(): AtomicBoolean = destroyFlag

    fun setInteractMode(mode: Int) {
        interactMode = mode
    }

    fun setCtrMutex(enabled: Boolean) {
        ctrMutex = enabled
    }

    fun setNormalClickMode(enabled: Boolean) {
        normalClick = enabled
    }

    /** A click while the shake interaction is on counts as the shake's click. */
    fun isInteractClick(): Boolean = interactMode == 1 && !normalClick

    /** With click/shake exclusion on, only a shake click counts as effective. */
    fun isEffectiveClick(): Boolean = !ctrMutex || isInteractClick()

    /**
     * Always false: a YLH template keeps its interaction after the ad is shown.
     */
    fun needDestroyInteractOnShow(): Boolean = false

    fun destroyInteract() {
        interactMode = 0
    }

    fun reportInteractClick(type: FastAdType) {
        AdLogger.i("shake click $type ${adSlot.adCodePos}")
    }

    fun reportMaterialLoad(type: FastAdType, materialType: Int, status: Int) {
        AdLogger.i("material load $type ${adSlot.adCodePos} material=$materialType status=$status")
    }
}
