package adlistener

import android.view.View
import com.homework.fastad.model.local.ClickExtraInfo

/** What a shown own-server flow ad reports to its adapter. */
interface ExpressInteractionListener {
    fun onAdShow()
    fun onAdClick(clickExtraInfo: ClickExtraInfo)
    fun onAdRenderFail(code: Int, message: String)
    /**
     * The rendered view may be null; render failure carries a code and message.
     */
    fun onAdRenderSuccess(view: View?)
    fun onAdClose()
}
