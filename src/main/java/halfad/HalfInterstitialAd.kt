/*
 * Shows a CSJ interstitial through its template on the main thread and passes on the template's
 * callbacks; destroy releases that template.
 */
package halfad

import adlistener.InterstitialInteractionListener
import android.app.Activity
import com.alrato.csj.half.interstitial.CsjInterstitialV2
import com.alrato.csj.half.open.CsjAdSlot
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.local.ClickExtraInfo

/** A loaded CSJ interstitial with the server's drawing of it: show opens it with the CSJ interstitial template. */
class HalfInterstitialAd(private val ad: TTFeedAd?, private val model: RenderModel, private val slot: CsjAdSlot) {
    private var template: CsjInterstitialV2? = null

    fun show(activity: Activity?, listener: InterstitialInteractionListener) {
        MainThreadHolder.getHandler().post {
            // A new template is made on each show, and the activity goes through as given, with no
            // finishing check here.
            val tpl = CsjInterstitialV2(ad, model, slot)
            template = tpl
            tpl.showAd(activity, object : callback.AdCallback {
                // The names shift here: the template's show means render success, and its exposure
                // becomes the listener's show.
                override fun onAdShow() = listener.onAdRenderSuccess()
                override fun onAdExposure() = listener.onAdShow()
                override fun onAdClick(clickExtraInfo: ClickExtraInfo) = listener.onAdClick(clickExtraInfo)
                override fun onAdClosed() = listener.onAdClosed()
                override fun onAdError(code: Int, msg: String) = listener.onAdRenderFail(code, msg)
            })
        }
    }

    fun destroy() {
        // Releases the template and drops it; before the posted show runs, there is nothing to
        // release.
        template?.release()
        template = null
    }
}
