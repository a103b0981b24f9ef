package adlistener

import com.homework.fastad.model.local.ClickExtraInfo

/** What an own-server interstitial reports to its adapter. */
interface InterstitialInteractionListener {
    fun onAdShow()
    /**
     * Render success carries no view, unlike the flow ad listeners.
     */
    fun onAdRenderSuccess()
    fun onAdRenderFail(code: Int, message: String)
    fun onAdClick(clickExtraInfo: ClickExtraInfo)
    fun onAdClosed()
}
