/*
 * Wraps one template so callers can show, destroy or release it. All rendering happens in one
 * block posted to the main thread, and that block also stores the template the later calls act on.
 */
package expressad

import android.app.Activity
import android.view.View
import adlistener.ExpressInteractionListener
import com.alrato.api.express.BaseExpressTemplate
import com.alrato.api.express.FlowExpressTemplateV1
import com.alrato.api.express.FlowExpressTemplateV4
import com.alrato.api.express.FlowExpressTemplateV5
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.local.ClickExtraInfo
import listener.RenderListener

/**
 * A loaded own-server flow ad: show renders its material on the main thread with the flow template
 * its template id names (v4, v5, else v1) and passes the template's events on.
 */
class ExpressAd(private val renderModel: RenderModel, private val adSlot: AdSlot) {
    private var template: BaseExpressTemplate? = null

    fun show(activity: Activity?, listener: ExpressInteractionListener) {
        MainThreadHolder.getHandler().post {
            // A missing, finishing or destroyed activity ends show with render failure code 1, and
            // no template is made.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                listener.onAdRenderFail(1, "page destroyed")
                return@post
            }
            // Template id "v4" or "v5" picks that flow layout, and any other value gets v1.
            val tpl = when (renderModel.adTplId) {
                "v4" -> FlowExpressTemplateV4(renderModel, adSlot)
                "v5" -> FlowExpressTemplateV5(renderModel, adSlot)
                else -> FlowExpressTemplateV1(renderModel, adSlot)
            }
            // This is set only inside the posted block, so destroy or release called before the
            // block runs finds null and does nothing.
            template = tpl
            // Each template event maps one to one onto the caller's listener, with an error
            // becoming a render failure.
            tpl.render(activity, object : RenderListener {
                override fun onAdRenderSuccess(view: View?) = listener.onAdRenderSuccess(view)
                override fun onError(code: Int, msg: String) = listener.onAdRenderFail(code, msg)
                override fun onShow() = listener.onAdShow()
                override fun onClick(clickExtraInfo: ClickExtraInfo) = listener.onAdClick(clickExtraInfo)
                override fun onClose() = listener.onAdClose()
            })
        }
    }

    fun destroy() {
        // The template is nulled after it is destroyed, so a second destroy or a later release
        // does nothing.
        template?.destroy()
        template = null
    }

    /** Stops the ad's media; the ad stays. */
    fun release() {
        template?.release()
    }
}
