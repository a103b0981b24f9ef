package callback

import com.homework.fastad.model.local.ClickExtraInfo

/** What an interstitial template reports to its holder. */
interface AdCallback {
    /**
     * onAdShow and onAdExposure are separate calls; only onAdExposure means the ad was seen.
     */
    fun onAdShow()
    /** The ad was seen. */
    fun onAdExposure()
    fun onAdClick(clickExtraInfo: ClickExtraInfo)
    fun onAdClosed()
    fun onAdError(code: Int, msg: String)
}
