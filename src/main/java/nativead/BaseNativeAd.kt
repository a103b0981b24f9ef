package nativead

import android.view.View
import android.view.ViewGroup
import com.baidu.mobads.sdk.api.NativeResponse
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.util.AdLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the Baidu splash and interstitial templates: the Baidu ad, the server's drawing of it and
 * the slot, the inflated ad view, the views registered with the ad for clicks, and the SDK's shake
 * view: status 1 while it is shown, so that a click counts as the shake's click.
 */
abstract class BaseNativeAd(private val ad: NativeResponse, val dataModel: RenderModel, val adSlot: AdSlot) {
    var adView: ViewGroup? = null
    private var shakeView: View? = null
    /**
     * Either 0 or 1, as the templates set it; destroy puts it back to 0.
     */
    private var shakeViewStatus = 0
    /**
     * getClickViews hands out this live list, and callers add their views to it directly.
     */
    private val clickViews = ArrayList<View>()
    /**
     * Atomic, so a release from another thread is seen by isAdDismissed. Whoever releases the ad
     * sets it.
     */
    private val released = AtomicBoolean(false)
    private var showSkip = true
    private var fullScreen = false

    fun getNativeAd(): NativeResponse = ad
    fun getClickViews(): MutableList<View> = clickViews
    fun getReleasedFlag(): AtomicBoolean = released

    fun getShakeView(): View? = shakeView
    fun setShakeView(view: View?) {
        shakeView = view
    }

    fun setShakeViewStatus(status: Int) {
        shakeViewStatus = status
    }

    /** 1 when the click came while the shake view was shown, else 0. */
    fun getClickType(): Int = shakeViewStatus

    fun setShowSkip(show: Boolean) {
        showSkip = show
    }

    fun setFullScreen(full: Boolean) {
        fullScreen = full
    }

    /** The ad was let go (closed or released): a video that starts now stops. */
    fun isAdDismissed(): Boolean = released.get()

    /** A video that is not to autoplay stops as soon as it starts. */
    fun isVideoAd(): Boolean = adSlot.adPos.config?.videoPlaybackMode == 1

    fun reportShakeClick(type: FastAdType) {
        AdLogger.i("shake click $type ${adSlot.adCodePos}")
    }

    /**
     * This only logs; nothing is sent from here.
     */
    fun reportMaterialLoad(type: FastAdType, materialType: Int, status: Int) {
        AdLogger.i("material load $type ${adSlot.adCodePos} material=$materialType status=$status")
    }

    /** Drops the shake state; the templates take their shake view off first. */
    open fun destroy() {
        shakeViewStatus = 0
    }
}
