package render

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.alrato.ks.half.flow.KsFlowExpressTemplateV1
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.local.ClickExtraInfo
import com.kwad.sdk.api.KsNativeAd
import interaction.AdInteractionListener
import listener.RenderListener

/** A loaded KS flow ad with the server's drawing of it: render shows it with the KS flow template. */
class AdRenderer(private val ad: KsNativeAd?, private val model: RenderModel, private val slot: AdSlot) {
    private var template: KsFlowExpressTemplateV1? = null

    fun render(container: FrameLayout?, listener: AdInteractionListener) {
        MainThreadHolder.getHandler().post {
            val activity = container?.context as? Activity
            if (ad == null || activity == null || activity.isFinishing || activity.isDestroyed) {
                listener.onRenderFail(1, "page destroyed")
                return@post
            }
            val tpl = KsFlowExpressTemplateV1(ad, model, slot)
            template = tpl
            tpl.render(activity, object : RenderListener {
                override fun onAdRenderSuccess(view: View?) = listener.onAdRenderSuccess(view)
                override fun onError(code: Int, msg: String) = listener.onRenderFail(code, msg)
                override fun onShow() = listener.onAdShow()
                override fun onClick(clickExtraInfo: ClickExtraInfo) = listener.onAdClick(clickExtraInfo)
                override fun onClose() = listener.onAdClose()
            })
        }
    }

    /** Hides the ad's media. */
    fun release() {
        template?.hide()
    }

    fun destroy() {
        template?.destroy()
        template = null
    }
}
