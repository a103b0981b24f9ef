/*
 * Wraps a loaded interstitial so a caller can show it and later destroy it: show posts to the main
 * thread, builds a new template there and keeps it in the field that destroy clears. The
 * template's callbacks are passed on under the listener's names: the template's show becomes
 * render success, its exposure becomes the listener's show, and its error becomes render failure.
 */
package ylhinterstitial

import adlistener.InterstitialInteractionListener
import android.app.Activity
import com.alrato.ylh.half.interstitial.YlhInterstitialV2
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.local.ClickExtraInfo
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.pi.IBidding

/** A loaded YLH interstitial with the server's drawing of it: show opens it with the YLH interstitial template. */
class YlhInterstitialAdHolder(private val adData: NativeUnifiedADData, private val model: RenderModel, private val slot: AdSlot) {
    /**
     * Set only inside the block that show posts, so it stays null until that block runs and after
     * destroy.
     */
    private var template: YlhInterstitialV2? = null

    /** The ad, for the bidding reports. */
    val bidding: IBidding get() = adData

    fun show(activity: Activity?, listener: InterstitialInteractionListener) {
        MainThreadHolder.getHandler().post {
            val tpl = YlhInterstitialV2(adData, model, slot)
            template = tpl
            tpl.show(activity, object : callback.AdCallback {
                override fun onAdShow() = listener.onAdRenderSuccess()
                override fun onAdExposure() = listener.onAdShow()
                override fun onAdClick(clickExtraInfo: ClickExtraInfo) = listener.onAdClick(clickExtraInfo)
                override fun onAdClosed() = listener.onAdClosed()
                override fun onAdError(code: Int, msg: String) = listener.onAdRenderFail(code, msg)
            })
        }
    }

    fun destroy() {
        template?.destroy()
        template = null
    }
}
