package ad

import android.view.View

/** What the home banner hears of its ad. */
interface BannerAdListener {
    /** The ad is rendered and in the container. */
    fun onAdLoaded(ad: View)
    /** The ad was loaded but could not be shown. */
    fun onError()
    /** No ad for the position. */
    fun onNoFill()
    /** The user closed the ad. */
    fun onClose()
    /** The user asked to go ad-free. */
    fun onVipClick()
}
