package adlistener

import android.view.View
import com.homework.fastad.model.local.ClickExtraInfo

/** What a YLH template reports while and after it renders. */
interface AdRenderListener {
    /**
     * Same four events as RenderCallback; the rendered view may be null.
     */
    fun onAdRenderSuccess(view: View?)
    fun onAdRenderFail(code: Int, msg: String)
    fun onAdShow()
    fun onAdClick(clickExtraInfo: ClickExtraInfo)
}
