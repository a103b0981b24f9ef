/*
 * Shows a KS native ad as an interstitial through its template on the main thread and forwards its
 * callbacks; destroy releases the template.
 */
package halfad

import adlistener.InterstitialInteractionListener
import android.app.Activity
import com.alrato.ks.half.interstitial.KsInterstitialV2
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.local.ClickExtraInfo
import com.kwad.sdk.api.KsNativeAd

/** A loaded KS interstitial with the server's drawing of it: show opens it with the KS interstitial template. */
class HalfInterstitialRender(private val ad: KsNativeAd?, private val model: RenderModel, private val slot: AdSlot) {
    private var template: KsInterstitialV2? = null

    fun show(activity: Activity?, listener: InterstitialInteractionListener) {
        MainThreadHolder.getHandler().post {
            // Built inside the posted block on every show, with the activity passed on unchecked,
            // even when it is null.
            val tpl = KsInterstitialV2(ad, model, slot)
            template = tpl
            tpl.show(activity, object : callback.AdCallback {
                // The template's show maps to render success and its exposure to the listener's
                // show, as in the CSJ interstitial.
                override fun onAdShow() = listener.onAdRenderSuccess()
                override fun onAdExposure() = listener.onAdShow()
                override fun onAdClick(clickExtraInfo: ClickExtraInfo) = listener.onAdClick(clickExtraInfo)
                override fun onAdClosed() = listener.onAdClosed()
                override fun onAdError(code: Int, msg: String) = listener.onAdRenderFail(code, msg)
            })
        }
    }

    fun destroy() {
        // Release comes first and then null, so repeated destroy calls do nothing.
        template?.release()
        template = null
    }
}
