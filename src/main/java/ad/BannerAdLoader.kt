/*
 * Loads one express flow ad into a container and passes its events on to a BannerAdListener. Each
 * load first destroys the spot held from the previous load, so at most one spot is held, and a
 * loaded ad is shown at once.
 */
package ad

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.flow.FastFlowExpressSpot
import com.homework.fastad.flow.FlowAdListener
import com.homework.fastad.util.AdError2

/**
 * The home banner's ad: a flow spot of the ad position, shown in the given container as soon as it
 * is loaded.
 */
class BannerAdLoader(private val activity: Activity) {
    private var spot: FastFlowExpressSpot? = null

    fun load(container: FrameLayout, adPosId: String, size: AdSize, listener: BannerAdListener) {
        destroy()
        // Declared lateinit because the listener refers to the spot it is passed into; current is
        // assigned before loadAd, so callbacks find it set.
        lateinit var current: FastFlowExpressSpot
        current = FastFlowExpressSpot(activity, object : FlowAdListener {
            override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) = current.show(activity)
            // A failed load is reported as no fill, while a failed render is reported as an error.
            override fun onAdLoadFail(error: AdError2) = listener.onNoFill()
            override fun onAdRenderSuccess(view: View) = listener.onAdLoaded(view)
            override fun onAdRenderFail(error: AdError2) = listener.onError()
            override fun onAdClose() = listener.onClose()
            override fun onMemberEntranceClick() = listener.onVipClick()
        }).apply {
            adContainer = container
            adWidth = size.width
            adHeight = size.height
        }
        spot = current
        current.loadAd(adPosId)
    }

    fun destroy() {
        spot?.destroy()
        spot = null
    }
}
