package listener

import android.view.View
import com.homework.fastad.model.local.ClickExtraInfo

/** What a template reports while and after it renders. */
interface RenderListener {
    /**
     * The drawn view is nullable, so a listener has to check it.
     */
    fun onAdRenderSuccess(view: View?)
    fun onError(code: Int, msg: String)
    /** The ad was seen. */
    fun onShow()
    fun onClick(clickExtraInfo: ClickExtraInfo)
    fun onClose()
}
