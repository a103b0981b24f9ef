/*
 * Manages one banner ad slot on the schedule screen: a container whose height is capped at 60dp
 * when visible and is zero otherwise, plus the lifecycle of a single BannerAdLoader. A load starts
 * only after requestLoad sets the flag and the container has a positive width, and width changes
 * start a new attempt. Each loader callback goes through runIfCurrent, so callbacks from replaced
 * loaders are dropped. BannerDisplayState holds the shown count and the pending-show flag that cap
 * how often the banner appears, and the companion flag, shared by all instances, stops banners
 * once one is closed.
 */
package com.lantatec.yzune.wakeupschedule.schedule.home

import android.view.View
import android.widget.FrameLayout

import com.lantatec.yzune.wakeupschedule.aaa.activity.CommonCacheHybridActivity
import com.lantatec.yzune.wakeupschedule.chooser.utils.BannerUtils
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity

import ad.BannerAdLoader
import ad.AdSize
import ad.BannerAdListener

import banner.BannerDisplayState

import config.AndroidVersionUtils

import display.DensityUtil as DensityUtils

class HomeBannerController(
    private val activity: ScheduleActivity,
    private val state: BannerDisplayState
) {
    // Capped at 60dp while visible, collapsed to zero height otherwise.
    val container = object : FrameLayout(activity) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val desired = if (visibility == View.VISIBLE) {
                // 60dp is scaled by density before rounding, e.g. 60 × 2.0 = 120px.
                DensityUtils.round(60 * resources.displayMetrics.density)
            } else {
                0
            }
            val height =
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    desired
                } else {
                    // A bounded parent wins when smaller, e.g. desired 120 but 80 offered gives
                    // 80.
                    minOf(desired, MeasureSpec.getSize(heightMeasureSpec))
                }
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            )
        }
    }

    /**
     * Non-null while a load is in flight or a banner is shown; releaseBanner clears it.
     */
    private var adLoader: BannerAdLoader? = null
    private var loadRequested = false
    private var containerVisible = false
    private var dataReady = false

    init {
        // INVISIBLE rather than GONE keeps the view in layout, so it gets the width the listener
        // and loadBanner need, while onMeasure keeps its height at zero.
        container.visibility = View.INVISIBLE
        container.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if ((right - left) > 0 && (right - left) != (oldRight - oldLeft)) {
                loadBanner()
            }
        }
    }

    fun finishLoad(success: Boolean) {
        loadRequested = false
        // A banner that was visible keeps a pending re-show after a successful finish, so showing
        // it again does not raise shownCount.
        state.setPendingShow(success && (state.hasPendingShow() || containerVisible))
        releaseBanner()
    }

    fun hide() {
        state.setPendingShow(false)
        releaseBanner()
        setContainerVisible(false)
    }

    fun requestLoad() {
        loadRequested = true
        loadBanner()
    }

    fun cancelLoad() {
        loadRequested = false
    }

    private fun setContainerVisible(visible: Boolean) {
        containerVisible = visible
        container.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        container.requestLayout()
    }

    private fun loadBanner() {
        if (!loadRequested) return

        val adKey = BannerUtils.adKey()
        val adCount = AndroidVersionUtils.Companion.maxShowCount()
        dataReady = adKey > 0 && adCount > 0
        // A missing key or count, or an earlier close, hides the slot instead of loading.
        if (!dataReady || suspended) {
            hide()
            return
        }
        // Without a width there is nothing to size the ad by, and an existing loader blocks
        // repeated layout events from stacking loads.
        if (container.width <= 0 || adLoader != null) return
        // E.g. a limit of 3 with shownCount 3 and nothing pending skips the load.
        if (!state.hasPendingShow() && state.shownCount() >= adCount) return

        // E.g. 1080px at density 3.0 requests a 360dp-wide ad.
        val widthDp = DensityUtils.round(
            container.width / activity.resources.displayMetrics.density
        )
        val bannerAdLoader = BannerAdLoader(activity)
        // The field is set before load so that this loader's callbacks pass the check in
        // runIfCurrent.
        adLoader = bannerAdLoader
        bannerAdLoader.load(container, adKey.toString(), AdSize(widthDp, 60), object : BannerAdListener {
            override fun onClose() {
                runIfCurrent(bannerAdLoader) {
                    suspended = true
                    hide()
                }
            }

            override fun onError() {
                runIfCurrent(bannerAdLoader) { hide() }
            }

            override fun onNoFill() {
                runIfCurrent(bannerAdLoader) {
                    // A banner that is already on screen stays when a later request has no fill.
                    if (!containerVisible) {
                        releaseBanner()
                        setContainerVisible(false)
                    }
                }
            }

            override fun onAdLoaded(ad: View) {
                runIfCurrent(bannerAdLoader) {
                    // Extra loaded events for a visible banner are ignored, so the count rises
                    // only once.
                    if (containerVisible) return@runIfCurrent
                    // The limits are read again at display time, not reused from the request.
                    val latestAdCount = AndroidVersionUtils.Companion.maxShowCount()
                    dataReady = BannerUtils.adKey() > 0 && latestAdCount > 0
                    if (!dataReady || (!state.hasPendingShow() && state.shownCount() >= latestAdCount)) {
                        hide()
                        return@runIfCurrent
                    }
                    // A pending re-show does not count against the limit.
                    if (!state.hasPendingShow()) {
                        state.setShownCount(state.shownCount() + 1)
                    }
                    state.setPendingShow(false)
                    setContainerVisible(true)
                }
            }

            override fun onVipClick() {
                runIfCurrent(bannerAdLoader) {
                    activity.startActivity(
                        CommonCacheHybridActivity.createIntent(
                            activity,
                            "hybrid://vip.example/page/cashier?KdzyHideTitle=1&staBarFull=1&staBarStyle=0&from=popup"
                        )
                    )
                }
            }
        })
    }

    private fun releaseBanner() {
        // The field is cleared before destroy, so callbacks posted later by this loader fail the
        // identity check.
        adLoader?.let { current ->
            adLoader = null
            current.destroy()
        }
        container.removeAllViews()
    }

    // Runs the callback on the UI thread only if it belongs to the loader still in use.
    private fun runIfCurrent(loader: BannerAdLoader, action: () -> Unit) {
        activity.runOnUiThread {
            // Identity (===) ties the callback to this exact loader, and the finishing or
            // destroyed checks keep it from touching a dead activity.
            if (adLoader === loader && !suspended && !activity.isFinishing && !activity.isDestroyed) {
                action()
            }
        }
    }

    companion object {
        // Set once the user closes a banner; no further banners are shown afterwards.
        private var suspended = false
    }
}
