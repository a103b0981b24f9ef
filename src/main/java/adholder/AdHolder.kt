/*
 * Draws a loaded native ad, with its render model and slot, through a template chosen by the
 * model's template id. render posts to the main thread, fails early when the activity is gone, and
 * relays the template's events to the listener. releaseResources and destroy both release the
 * template, and destroy also drops it, so a later release does nothing.
 */
package adholder

import adrender.RenderCallback
import android.app.Activity
import android.view.View
import com.alrato.baidu.half.flow.BaseBaiduFlowTemplate
import com.alrato.baidu.half.flow.BaiduFlowExpressTemplateV1
import com.alrato.baidu.half.flow.BaiduFlowExpressTemplateV5
import com.baidu.mobads.sdk.api.NativeResponse
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.local.ClickExtraInfo
import interaction.AdInteractionListener

/** A loaded Baidu flow ad with the server's drawing of it: render shows it with the Baidu flow template of its template id (v5, else v1). */
class AdHolder(private val ad: NativeResponse, private val model: RenderModel, private val slot: AdSlot) {
    private var template: BaseBaiduFlowTemplate? = null

    fun getNativeResponse(): NativeResponse = ad

    fun render(activity: Activity?, videoOnlyWifi: Boolean, listener: AdInteractionListener) {
        // The work is posted, so render returns before any drawing, and every result, failure
        // included, reaches the listener later on the main thread.
        MainThreadHolder.getHandler().post {
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                listener.onRenderFail(1, "page destroyed")
                return@post
            }
            // Only the exact id "v5" picks V5; any other id, null included, gets V1.
            val tpl = if (model.adTplId == "v5") BaiduFlowExpressTemplateV5(ad, model, slot) else BaiduFlowExpressTemplateV1(ad, model, slot)
            // Kept so that releaseResources and destroy can reach the template.
            template = tpl
            tpl.generateAdView(activity, object : RenderCallback {
                override fun onRenderSuccess(view: View?) = listener.onAdRenderSuccess(view)
                override fun onRenderFail(code: Int, msg: String) = listener.onRenderFail(code, msg)
                override fun onAdShow() = listener.onAdShow()
                override fun onAdClick(clickExtraInfo: ClickExtraInfo) = listener.onAdClick(clickExtraInfo)
            })
        }
    }

    /** Stops the ad's shake view; the ad stays. */
    fun releaseResources() {
        template?.release()
    }

    fun destroy() {
        template?.release()
        template = null
    }
}
