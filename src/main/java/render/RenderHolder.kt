package render

import android.app.Activity
import android.view.View
import com.alrato.csj.half.flow.CsjFlowExpressAdActionListener
import com.alrato.csj.half.flow.CsjBaseFlowExpressTemplate
import com.alrato.csj.half.flow.CsjFlowTplV1Live
import com.alrato.csj.half.flow.CsjFlowTplV1LiveDouble
import com.alrato.csj.half.flow.CsjFlowTplV6Live
import com.alrato.csj.half.open.CsjAdSlot
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.local.ClickExtraInfo
import interaction.AdInteractionListener

/**
 * A loaded CSJ flow ad with the server's drawing of it: showAd shows it with a CSJ live flow template,
 * the double-column one in a double feed, v6 when the server draws it with v6, else v1.
 */
class RenderHolder(private val ad: TTFeedAd?, private val model: RenderModel, private val slot: CsjAdSlot?) {
    private var template: CsjBaseFlowExpressTemplate? = null

    fun showAd(activity: Activity?, listener: AdInteractionListener) {
        MainThreadHolder.getHandler().post {
            if (ad == null || slot == null || activity == null || activity.isFinishing || activity.isDestroyed) {
                listener.onRenderFail(1, "page destroyed")
                return@post
            }
            val tpl = when {
                slot.adCodePos.isDoubleExpress -> CsjFlowTplV1LiveDouble(ad, model, slot)
                model.adTplId == "v6" -> CsjFlowTplV6Live(ad, model, slot)
                else -> CsjFlowTplV1Live(ad, model, slot)
            }
            template = tpl
            tpl.generateAdView(activity, object : CsjFlowExpressAdActionListener {
                override fun onAdRenderSuccess(view: View) = listener.onAdRenderSuccess(view)
                override fun onAdExposure() = listener.onAdShow()
                override fun onAdClick() = listener.onAdClick(ClickExtraInfo(1, false, true))
                override fun onAdClose() = listener.onAdClose()
            })
        }
    }

    /** Takes the ad's view off the page. */
    fun release() {
        template?.destroy()
    }

    fun destroy() {
        template?.destroy()
        template = null
    }
}
