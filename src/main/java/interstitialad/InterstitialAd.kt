/*
 * Shows an own-server interstitial: show builds the template on the main thread and passes the
 * template's callbacks on to the interstitial listener. The instance it keeps is what destroy
 * later dismisses and releases.
 */
package interstitialad

import adlistener.InterstitialInteractionListener
import android.app.Activity
import callback.AdCallback
import com.alrato.api.interstitial.InterstitialTemplateV1
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.local.ClickExtraInfo

/**
 * A loaded own-server interstitial: show opens its template's dialog on the main thread; the
 * exposure counts as the render's success.
 */
class InterstitialAd(private val renderModel: RenderModel, private val adSlot: AdSlot) {
    /**
     * Set only inside the block that show posts, so a destroy that runs before that block finds
     * null and does nothing.
     */
    private var template: InterstitialTemplateV1? = null

    fun show(activity: Activity?, listener: InterstitialInteractionListener) {
        MainThreadHolder.getHandler().post {
            // Checked inside the post, so it sees the page as it is at render time; a closing or
            // destroyed page gets failure code 1.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                listener.onAdRenderFail(1, "page destroyed")
                return@post
            }
            val tpl = InterstitialTemplateV1(renderModel, adSlot)
            template = tpl
            tpl.render(activity, object : AdCallback {
                // The template's show becomes the render success, and its exposure becomes the ad
                // being shown.
                override fun onAdShow() = listener.onAdRenderSuccess()
                override fun onAdExposure() = listener.onAdShow()
                override fun onAdClick(clickExtraInfo: ClickExtraInfo) = listener.onAdClick(clickExtraInfo)
                override fun onAdClosed() = listener.onAdClosed()
                override fun onAdError(code: Int, msg: String) = listener.onAdRenderFail(code, msg)
            })
        }
    }

    fun destroy() {
        // The dialog is dismissed only while the template holds an activity; the template is
        // released either way.
        template?.let { tpl -> tpl.activity?.let { tpl.dismissDialog(it) }; tpl.release() }
        template = null
    }
}
