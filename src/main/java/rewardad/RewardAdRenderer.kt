package rewardad

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd

/** Shows a CSJ reward ad's media view on its page and registers it with the ad, which reports the showing and the clicks. */
class RewardAdRenderer(
    private val ttFeedAd: TTFeedAd,
    private val onAdClick: () -> Unit,
    private val onAdShow: () -> Unit,
    private val onMaterialEmpty: () -> Unit
) {
    private var container: ViewGroup? = null

    /** False when the ad has no media view to show. */
    fun render(container: FrameLayout): Boolean {
        val view = ttFeedAd.adView
        if (view == null) {
            onMaterialEmpty()
            return false
        }
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        this.container = container
        ttFeedAd.registerViewForInteraction(container, listOf<View>(container), null, null, object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(view: View?, ad: TTNativeAd?) = onAdClick()
            override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) = onAdClick()
            override fun onAdShow(ad: TTNativeAd?) = onAdShow()
        })
        return true
    }

    fun destroy() {
        container?.removeAllViews()
        container = null
        ttFeedAd.destroy()
    }
}
