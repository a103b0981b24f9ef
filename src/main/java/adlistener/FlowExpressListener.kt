package adlistener

import android.view.View
import com.homework.fastad.model.local.ClickExtraInfo

/** What a network's flow ad reports to its adapter once shown. */
interface FlowExpressListener {
    /**
     * Render success may pass a null view; onExposure is the show report.
     */
    fun onAdRenderSuccess(view: View?)
    fun onRenderFail(code: Int, message: String)
    fun onExposure()
    fun onClick(clickExtraInfo: ClickExtraInfo)
    fun onAdClose()
}
