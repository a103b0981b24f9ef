package interaction

import android.view.View
import com.homework.fastad.model.local.ClickExtraInfo

/** What a network's flow ad reports to its adapter once shown. */
interface AdInteractionListener {
    /**
     * The view may be null; the adapter gets it as the template gave it.
     */
    fun onAdRenderSuccess(view: View?)
    fun onRenderFail(code: Int, message: String)
    fun onAdShow()
    fun onAdClick(clickInfo: ClickExtraInfo)
    fun onAdClose()
}
