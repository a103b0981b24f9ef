/*
 * Lays a transparent click-intercepting layer and a multi-button bar over a feed ad view.
 * addExtendViews finds or creates a tagged extend container, and addInterceptView finds or creates
 * an intercept container inside it by id. Dispatch then picks single mode (isMain null) or double
 * mode, which places layers at the start or end side. Sizing is deferred: a Runnable is stored as
 * a tag on the intercept container and posted, so it runs after layout, and the run clears that
 * tag in finally. After each placement or resize, the view tagged as the multi-button view is
 * brought to front so it stays above the layers.
 */
package com.homework.fastad.flow.tool

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import com.homework.fastad.R
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdThreadUtils

object FlowExpressExtendsViewDeal {

    /**
     * Runs from the Runnable posted by addDoubleInterceptView. It removes the container's children
     * whose main tag equals isMain, so each side keeps at most one layer while the other side's
     * layer stays. It then sizes the new layer to the ad view, pins it vertically centered at
     * start (main) or end (sub), and registers a layout listener on the ad view. The finally
     * clears tagKey, which held the posted Runnable, on every path including the early return.
     */
    @JvmStatic
    fun handleDoubleInterceptView(
        interceptContainer: ViewGroup,
        isMain: Boolean,
        adView: View,
        interceptView: FrameLayout,
        group: ViewGroup?,
        tagKey: Int
    ) {
        try {
            val existing = mutableListOf<View>()
            for (child in interceptContainer.children) {
                val tag = child.getTag(R.id.fast_ad_double_intercept_main_tag)
                // Children without a Boolean tag yield null, which never equals isMain, so they
                // are left in place.
                if ((tag as? Boolean) == isMain) {
                    existing.add(child)
                }
            }
            for (child in existing) {
                interceptContainer.removeView(child)
            }
            // width is 0 before the first layout pass, so the measured size is used as a fallback;
            // e.g. not yet laid out but measured 720x300 gives a 720x300 layer.
            var measuredWidth = adView.width
            if (measuredWidth == 0) measuredWidth = adView.measuredWidth
            var measuredHeight = adView.height
            if (measuredHeight == 0) measuredHeight = adView.measuredHeight
            // If either size is still 0, no layer is added, but this side's previous layer has
            // already been removed above.
            if (measuredWidth == 0 || measuredHeight == 0) return
            val lp = FrameLayout.LayoutParams(measuredWidth, measuredHeight)
            lp.gravity = if (isMain) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.END or Gravity.CENTER_VERTICAL
            (interceptView.parent as? ViewGroup)?.removeView(interceptView)
            // addView throws if the child still has a parent, so the layer is only added once it
            // is detached.
            if (interceptView.parent == null) {
                interceptContainer.addView(interceptView, lp)
            }
            // lateinit lets the listener hand itself, through the lambda, to onDoubleLayoutChanged
            // so it can unregister itself.
            lateinit var selfListener: android.view.View.OnLayoutChangeListener
            selfListener = android.view.View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                onDoubleLayoutChanged(
                    adView, interceptView, { selfListener }, isMain, group,
                    v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom
                )
            }
            // Each run adds a new listener; a listener whose layer was removed at the top of a
            // later run unregisters on the ad view's next layout change.
            adView.addOnLayoutChangeListener(selfListener)
            bringMultiButtonToFront(group)
        } catch (t: Throwable) {
            AdLogger.error("handleDoubleInterceptView post执行异常: ${t.message}")
        } finally {
            interceptContainer.setTag(tagKey, null)
        }
    }

    /**
     * Called on every layout change of adView. Once the ad view or the layer is detached, the
     * listener unregisters and stops. Otherwise, if the size differs from the old bounds, it
     * copies the new size into the layer's params (new FrameLayout params if they are another
     * type), reapplies the side gravity and raises the multi-button view. Example: width 600→720
     * with height 300 unchanged gives a 720x300 layer.
     */
    private fun onDoubleLayoutChanged(
        adView: View,
        interceptView: FrameLayout,
        selfListener: () -> android.view.View.OnLayoutChangeListener,
        isMain: Boolean,
        group: ViewGroup?,
        view: View,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        try {
            if (adView.parent == null || interceptView.parent == null) {
                adView.removeOnLayoutChangeListener(selfListener())
                return
            }
            val width = right - left
            val height = bottom - top
            // A pure move skips the update; e.g. left 0→10 and right 600→610 keeps width 600.
            if (width != oldRight - oldLeft || height != oldBottom - oldTop) {
                val lp = interceptView.layoutParams as? FrameLayout.LayoutParams
                    ?: FrameLayout.LayoutParams(width, height)
                lp.width = width
                lp.height = height
                lp.gravity = if (isMain) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.END or Gravity.CENTER_VERTICAL
                interceptView.layoutParams = lp
                bringMultiButtonToFront(group)
            }
        } catch (t: Throwable) {
            AdLogger.error("double OnLayoutChangeListener 异常: ${t.message}")
        }
    }

    /**
     * Click handler of the single-mode layer. It does nothing when pos is null or hasReallocate is
     * set. Otherwise the layer drops its listener and leaves the container, so it acts once.
     * Action 1 closes the ad, 2 opens feedback, 3 calls adFreeClick with 3, and any other value
     * only removes the layer.
     */
    @JvmStatic
    fun handleFormatViewClick(
        pos: AdPos?,
        interceptView: FrameLayout,
        interceptContainer: ViewGroup,
        closeAd: () -> Unit,
        feedBackClick: () -> Unit,
        adFreeClick: (Int) -> Unit,
        view: View
    ) {
        AdLogger.info("formatView 被点击了")
        if (pos == null || pos.hasReallocate) return
        interceptView.setOnClickListener(null)
        interceptContainer.removeView(interceptView)

        when (AdInterceptPolicy.getClickAction(pos)) {
            1 -> closeAd.invoke()
            2 -> feedBackClick.invoke()
            3 -> adFreeClick.invoke(3)
        }
    }

    /**
     * Unlike double mode, it returns when the container is detached or has no context, and it adds
     * the layer even when the size is 0, logging the size first. The finally clears the
     * single-mode Runnable tag.
     */
    @JvmStatic
    fun handleSingleInterceptView(
        interceptContainer: ViewGroup,
        adView: View,
        interceptView: FrameLayout,
        group: ViewGroup?
    ) {
        try {
            if (interceptContainer.parent == null || interceptContainer.context == null) return
            var measuredWidth = adView.width
            if (measuredWidth == 0) measuredWidth = adView.measuredWidth
            var measuredHeight = adView.height
            if (measuredHeight == 0) measuredHeight = adView.measuredHeight
            AdLogger.info("FormatView width: $measuredWidth  hight: $measuredHeight")
            val lp = FrameLayout.LayoutParams(measuredWidth, measuredHeight)
            (interceptView.parent as? ViewGroup)?.removeView(interceptView)
            // Every child is removed, so the container holds only this one layer afterwards.
            interceptContainer.removeAllViews()
            if (interceptView.parent == null) {
                interceptContainer.addView(interceptView, lp)
            }
            bringMultiButtonToFront(group)
        } catch (t: Throwable) {
            AdLogger.error("handleSingleInterceptView post执行异常: ${t.message}")
        } finally {
            interceptContainer.setTag(R.id.fast_ad_intercept_post_runnable, null)
        }
    }

    /**
     * Same flow as handleFormatViewClick but wired to double-mode layers; removing one layer
     * leaves the other side's layer in the container.
     */
    @JvmStatic
    fun handleInterceptViewClick(
        pos: AdPos?,
        interceptView: FrameLayout,
        interceptContainer: ViewGroup,
        closeAd: () -> Unit,
        feedBackClick: () -> Unit,
        adFreeClick: (Int) -> Unit,
        view: View
    ) {
        AdLogger.info("interceptView 被点击了")
        if (pos == null || pos.hasReallocate) return
        interceptView.setOnClickListener(null)
        interceptContainer.removeView(interceptView)

        when (AdInterceptPolicy.getClickAction(pos)) {
            1 -> closeAd.invoke()
            2 -> feedBackClick.invoke()
            3 -> adFreeClick.invoke(3)
        }
    }

    /**
     * Adds nothing when the CodePos or group is null. The intercept container is found by id or
     * created once, full width with wrap-content height, so repeated calls reuse it. pos and pos1
     * are passed in swapped order to match dispatch's parameter names.
     */
    private fun addInterceptView(
        group: ViewGroup?,
        view: View,
        isMain: Boolean?,
        pos: CodePos?,
        pos1: AdPos?,
        closeAd: () -> Unit,
        feedBackClick: () -> Unit,
        adFreeClick: (Int) -> Unit
    ) {
        AdLogger.info("开始添加 InterceptView")
        if (pos == null || group == null) return
        val containerId = R.id.fast_ad_intercept_container
        var interceptContainer = group.findViewById<ViewGroup?>(containerId)
        if (interceptContainer == null) {
            interceptContainer = FrameLayout(group.context)
            interceptContainer.id = containerId
            group.addView(interceptContainer, FrameLayout.LayoutParams(-1, -2))
        }
        dispatchInterceptView(group, interceptContainer, view, isMain, pos1, pos, closeAd, feedBackClick, adFreeClick)
    }

    private fun dispatchInterceptView(
        group: ViewGroup,
        interceptContainer: ViewGroup,
        view: View,
        isMain: Boolean?,
        pos: AdPos?,
        codePos: CodePos?,
        closeAd: () -> Unit,
        feedBackClick: () -> Unit,
        adFreeClick: (Int) -> Unit
    ) {
        // true or false selects the main or sub side of double mode; null selects single mode.
        if (isMain != null) {
            addDoubleInterceptView(group, interceptContainer, view, isMain, pos, codePos, closeAd, feedBackClick, adFreeClick)
        } else {
            addSingleInterceptView(group, interceptContainer, view, pos, codePos, closeAd, feedBackClick, adFreeClick)
        }
    }

    /**
     * Stops when canIntercept denies. The layer is tagged with isMain so a later run for the same
     * side can find and remove it. A separate tag key per side lets the main and sub Runnables be
     * pending at the same time.
     */
    private fun addDoubleInterceptView(
        group: ViewGroup,
        interceptContainer: ViewGroup,
        view: View,
        isMain: Boolean,
        pos: AdPos?,
        codePos: CodePos?,
        closeAd: () -> Unit,
        feedBackClick: () -> Unit,
        adFreeClick: (Int) -> Unit
    ) {
        if (!AdInterceptPolicy.canIntercept(codePos, pos)) {
            AdLogger.warn("InterceptView被canIntercept给控制了2")
            return
        }
        val interceptView = FrameLayout(interceptContainer.context)
        interceptView.setTag(R.id.fast_ad_double_intercept_main_tag, isMain)
        interceptView.setOnClickListener { v ->
            handleInterceptViewClick(pos, interceptView, interceptContainer, closeAd, feedBackClick, adFreeClick, v)
        }
        val realTagKey = if (isMain) R.id.fast_ad_intercept_post_runnable_double_main else R.id.fast_ad_intercept_post_runnable_double_sub
        val realPost = Runnable {
            handleDoubleInterceptView(interceptContainer, isMain, view, interceptView, group, realTagKey)
        }
        // The tag holds the pending Runnable until handleDoubleInterceptView clears it in its
        // finally.
        interceptContainer.setTag(realTagKey, realPost)
        interceptContainer.post(realPost)
    }

    /**
     * Mirrors addDoubleInterceptView without a side tag, using the single shared Runnable tag key.
     */
    private fun addSingleInterceptView(
        group: ViewGroup,
        interceptContainer: ViewGroup,
        view: View,
        pos: AdPos?,
        codePos: CodePos?,
        closeAd: () -> Unit,
        feedBackClick: () -> Unit,
        adFreeClick: (Int) -> Unit
    ) {
        if (!AdInterceptPolicy.canIntercept(codePos, pos)) {
            AdLogger.warn("InterceptView被canIntercept给控制了，不展示")
            return
        }
        val interceptView = FrameLayout(interceptContainer.context)
        interceptView.setOnClickListener { v ->
            handleFormatViewClick(pos, interceptView, interceptContainer, closeAd, feedBackClick, adFreeClick, v)
        }
        val realPost = Runnable {
            handleSingleInterceptView(interceptContainer, view, interceptView, group)
        }
        interceptContainer.setTag(R.id.fast_ad_intercept_post_runnable, realPost)
        interceptContainer.post(realPost)
    }

    /**
     * Searches group's subtree by string tag and creates the container, full width with
     * wrap-content height, only when it is missing, so repeated addExtendViews calls share one
     * container.
     */
    private fun getOrCreateExtendContainer(group: ViewGroup): FrameLayout {
        var extendView = group.findViewWithTag<FrameLayout>("alraToExtendViewContainer")
        if (extendView == null) {
            extendView = FrameLayout(group.context)
            extendView.tag = "alraToExtendViewContainer"
            group.addView(extendView, FrameLayout.LayoutParams(-1, -2))
        }
        return extendView
    }

    /**
     * 添加拦截视图与多按钮视图等额外视图
     */
    fun addExtendViews(
        adContainer: ViewGroup,
        adView: View,
        pos: CodePos?,
        pos1: AdPos?,
        isMain: Boolean?,
        isClickPullWrong: Boolean,
        closeAd: () -> Unit,
        feedBackClick: () -> Unit,
        adFreeClick: (Int) -> Unit,
        vipAdFreeClick: () -> Unit
    ) {
        try {
            // Intercept layers go into the extend container, while the multi-button view receives
            // both the ad container and the extend container.
            val extendView = getOrCreateExtendContainer(adContainer)
            addInterceptView(extendView, adView, isMain, pos, pos1, closeAd, feedBackClick, adFreeClick)
            addFlowExpressMultiButtonView(adContainer, extendView, pos, pos1, isClickPullWrong, closeAd, feedBackClick, adFreeClick, vipAdFreeClick)
        } catch (e: Exception) {
            // Any Exception is logged and swallowed, so steps after the failing one are skipped.
            AdLogger.error("添加额外视图 发生异常:${e.message}")
        }
    }

    private fun bringMultiButtonToFront(group: ViewGroup?) {
        // No-op when group is null or no view carries the tag; bringToFront reorders the view
        // within its own parent.
        group?.findViewWithTag<View>("alraToMultiButtonView")?.bringToFront()
    }

    private fun addFlowExpressMultiButtonView(
        group: ViewGroup,
        container: ViewGroup,
        pos: CodePos?,
        pos1: AdPos?,
        isClickPullWrong: Boolean,
        closeAd: () -> Unit,
        feedBackClick: () -> Unit,
        adFreeClick: (Int) -> Unit,
        vipAdFreeClick: () -> Unit
    ) {
        AdLogger.info("开始添加 FlowExpressMultiButtonView")
        // SDK-template positions with renderType 1 get no multi-button view unless stripSdkEnable
        // is on.
        if (pos != null && AdThreadUtils.isSdkTemplate(pos) && pos.renderType == 1 && !AlraToStrategyConfig.getInstance().stripSdkEnable) {
            AdLogger.info("SDK模版渲染 FlowExpressMultiButtonView被stripSDKEnable给控制了，不展示")
            return
        }
        val showAdFreeButton = shouldShowAdFreeButton(pos1)
        // The two buttons exclude each other: the VIP option needs the normal ad-free button
        // hidden.
        val enableVipAdFree = isVipAdFreeEnabled(pos1, showAdFreeButton)
        // The ad-free button calls adFreeClick with 1, while intercept-layer clicks pass 3.
        FlowExpressMultiButtonView.show(
            pos1, group, container,
            showAdFreeButton,
            enableVipAdFree,
            isClickPullWrong,
            { closeAd.invoke() },
            { feedBackClick.invoke() },
            { adFreeClick.invoke(1) },
            { vipAdFreeClick.invoke() }
        )
    }

    /**
     * Example: showAdFreeButton false and enableVipAdFree 1 give true; a null pos1 or config gives
     * false.
     */
    private fun isVipAdFreeEnabled(
        pos1: AdPos?,
        showAdFreeButton: Boolean
    ) = !showAdFreeButton && pos1?.behavioralConfig?.enableVipAdFree == 1

    /**
     * All three must hold: non-empty "flowAdEntrance1" copy in the strategy model,
     * adFreeButtonEnabled equal to 1, and a duration above 0, where a missing duration counts as
     * 0. Example: copy present, enabled 1 and duration 0 give false.
     */
    private fun shouldShowAdFreeButton(pos1: AdPos?): Boolean {
        val model = AlraToStrategyConfig.getInstance().adStrategyModel
        val copy =
            model?.adFreeCopy?.adFreeSlotConfig?.get("flowAdEntrance1")?.toString() ?: ""

        return copy.isNotEmpty()
                && pos1?.adFreeConfig?.adFreeButtonEnabled == 1
                && (pos1.adFreeConfig?.adFreeButtonDuration ?: 0) > 0
    }
}
