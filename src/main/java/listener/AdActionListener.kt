package listener

import com.homework.fastad.model.local.ClickExtraInfo

/** What a splash template reports to its adapter. */
interface AdActionListener {
    fun onRenderSuccess()
    /**
     * The code and message say why the template could not be drawn.
     */
    fun onRenderFail(code: Int, msg: String)
    /** The ad was seen. */
    fun onAdShow()
    fun onAdClick(clickExtraInfo: ClickExtraInfo)
    fun onSkippedAd()
    fun onAdTimeOver()
    fun onVipAdFreeClick()
}
