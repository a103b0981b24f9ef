package adrender

import android.view.View
import com.homework.fastad.model.local.ClickExtraInfo

/** What a Baidu template reports while and after it renders. */
interface RenderCallback {
    /**
     * AdHolder forwards each of these to the matching AdInteractionListener call.
     */
    fun onRenderSuccess(view: View?)
    fun onRenderFail(code: Int, msg: String)
    fun onAdShow()
    fun onAdClick(clickExtraInfo: ClickExtraInfo)
}
