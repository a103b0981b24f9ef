package ylhflow

import adlistener.AdRenderListener
import adlistener.FlowExpressListener
import android.app.Activity
import android.view.View
import com.alrato.ylh.half.flow.YlhBaseFlowExpressTemplate
import com.alrato.ylh.half.flow.YlhFlowExpressTemplateV1
import com.alrato.ylh.half.flow.YlhFlowExpressTemplateV4
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.core.MainThreadHolder
import com.homework.fastad.model.local.ClickExtraInfo
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.pi.IBidding

/** A loaded YLH flow ad with the server's drawing of it: show renders it with the YLH flow template of its template id (v4, else v1). */
class YlhFlowAdHolder(private val adData: NativeUnifiedADData, private val model: RenderModel, private val slot: AdSlot) {
    /**
     * Null until a posted show has run, so release or destroy before then does nothing.
     */
    private var template: YlhBaseFlowExpressTemplate? = null

    /** The ad, for the bidding reports. */
    val bidding: IBidding get() = adData

    fun show(activity: Activity?, listener: FlowExpressListener) {
        // Posted even from the main thread, so rendering always runs later and callbacks arrive
        // after show returns.
        MainThreadHolder.getHandler().post {
            // Checked when the post runs, not when show is called, since the activity may have
            // finished in between.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                listener.onRenderFail(1, "page destroyed")
                return@post
            }
            // Any template id other than exactly "v4", null included, gets the v1 template.
            val tpl = if (model.adTplId == "v4") YlhFlowExpressTemplateV4(adData, model, slot) else YlhFlowExpressTemplateV1(adData, model, slot)
            // Kept so release and destroy reach the template now drawing.
            template = tpl
            tpl.render(activity, object : AdRenderListener {
                override fun onAdRenderSuccess(view: View?) = listener.onAdRenderSuccess(view)
                override fun onAdRenderFail(code: Int, msg: String) = listener.onRenderFail(code, msg)
                // The template's show is reported as exposure; render success only means the view
                // is ready.
                override fun onAdShow() = listener.onExposure()
                override fun onAdClick(clickExtraInfo: ClickExtraInfo) = listener.onClick(clickExtraInfo)
            })
        }
    }

    /** Stops the ad's interaction; the ad stays. */
    fun release() {
        template?.destroyInteract()
    }

    /**
     * Destroys and drops the template; a later show builds a new one.
     */
    fun destroy() {
        template?.destroy()
        template = null
    }
}
