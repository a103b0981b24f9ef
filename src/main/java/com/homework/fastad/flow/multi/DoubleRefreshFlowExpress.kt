/*
 * Shows two ad spots, a main and a sub, together in one host container, loads both at start and
 * then reloads each side on its own timer. Each FastFlowExpressSpot reports back through the
 * FlowAdListener built in createAdExpress. That listener updates the per-side loading flags, the
 * shared failCount and the once-only flags, then calls scheduleRefresh. scheduleRefresh posts
 * FLUSH_MAIN or FLUSH_SUB to a main-looper Handler, which calls requestRefresh to check page and
 * view state and load a new spot. A lifecycle observer defers refreshes while the page is paused,
 * and release() ends all of it and detaches the express from the host.
 */
package com.homework.fastad.flow.multi

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.homework.fastad.custom.FlowExpressCustomAdapter
import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.flow.FastFlowExpressSpot
import com.homework.fastad.flow.FlowAdListener
import com.homework.fastad.flow.FlowHost
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.local.AdFreeType
import com.homework.fastad.util.AdError2
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AlraToKtUtil

/**
 *主副图广告处理
 */
class DoubleRefreshFlowExpress(
    private val flowHost: FlowHost,
    private val mainPos: AdPos,
    private val subPos: AdPos
) {

    companion object {

        /**
         * Message codes for refreshHandler, one per side, so each side's pending timer can be
         * removed without touching the other.
         */
        const val FLUSH_MAIN = 10098
        const val FLUSH_SUB = 10099
    }

    /**
     * The spots currently shown. The initial spots are stored when loading starts, and a refreshed
     * spot replaces its side only once it renders.
     */
    private var mainSpot: FastFlowExpressSpot? = null
    private var subSpot: FastFlowExpressSpot? = null


    /**
     * Set by enableShow; a spot that loads after this calls show itself, and before it nothing is
     * shown by this class.
     */
    private var showPending = false

    //开启双图刷新
    private val bothFlushEnabled =
        mainPos.behavioralConfig?.flushTime ?: 0.0 > 0.0 && subPos.behavioralConfig?.flushTime ?: 0.0 > 0.0


    /**页面是否处于 onPause 状态*/
    @Volatile
    private var paused = false

    /**
     * True from loadAd until that side's spot reports load success or load failure; while set,
     * scheduleRefresh and requestRefresh skip that side.
     */
    @Volatile
    private var mainLoading = false

    @Volatile
    private var subLoading = false

    /**
     * Once-only guards: the host listener hears load success, render success and close at most
     * once, and hasCallFailed or hasCallRenderFail stop all further refreshing.
     */
    private var loadSuccessNotified = false
    private var hasCallFailed = false
    private var hasCallRenderFail = false
    private var hasRendered = false
    private var hasClosed = false

    /**
     * Non-null means an observer is attached, which lets addPageListener add it only once and lets
     * release remove it.
     */
    var lifecycleObserver: LifecycleObserver? = null

    private var released = false


    /**
     * Bound to the main looper, so timed refreshes and the spot creation they trigger run on the
     * UI thread.
     */
    private val refreshHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                FLUSH_MAIN -> requestRefresh(true)
                FLUSH_SUB -> requestRefresh(false)
            }
        }
    }


    /**
     * 广告请求成功
     */
    private fun onAdLoadSuccess(
        main: Boolean,
        alraToExtraInfo: AlraToExtraInfo
    ) {
        // Only the first success from either side reaches the host; every success still schedules
        // that side's next timed refresh.
        if (!loadSuccessNotified) {
            loadSuccessNotified = true
            flowHost.flowListener?.let {
                it.onAdLoadSuccess(alraToExtraInfo)
            }
        }
        scheduleRefresh(main, "加载成功")

    }


    /**
     * 关闭广告
     */
    private fun close() {
        // Spots of both sides share this listener path, so the host gets a single onClose.
        if (hasClosed) {
            return
        }
        hasClosed = true
        flowHost.flowListener?.onClose()
        // The lifecycle observer is attached once; a later call leaves it in place.
        addPageListener()
    }

    /**
     * One budget shared by both sides and by load and render failures; nothing here resets it,
     * even after a render succeeds.
     */
    private var failCount = 0


    private fun onAdLoadFail(
        main: Boolean,
        error: AdError2
    ) {
        // After a final failure or release, late callbacks from in-flight spots are ignored.
        if (hasCallFailed || hasCallRenderFail || released) {
            AdLogger.info("DoubleRefreshFlowExpress: 真结束了，不再发定时刷新")
            return
        }

        // Once anything has rendered, a failure only waits for the normal timer, so the ad already
        // on screen stays.
        if (hasRendered) {
            scheduleRefresh(main, "渲染成功过， 加载失败")
        } else {
            // The count is raised before this call, so failures 1 and 2 retry at once. Example:
            // main fails (1, retry), sub fails (2, retry), main's retry fails (3, sub still
            // loading, nothing), sub's retry fails (4, report).
            if (failCount < 3) {
                scheduleRefresh(main, "总失败次数 $failCount 加载失败", true)
            } else if (!mainLoading && !subLoading) {
                hasCallFailed = true
                flowHost.flowListener?.onAdLoadFail(error)
                release()
            }
        }
    }


    /**
     * 渲染成功
     */
    private fun onRenderSuccess(view: View) {
        // A refreshed spot that renders later swaps into its side but does not notify the host
        // again.
        if (hasRendered) {
            return
        }
        hasRendered = true
        flowHost.flowListener?.onAdRenderSuccess(view)
    }


    /**
     * 渲染失败
     */
    private fun onRenderFail(main: Boolean) {
        // Same budget and ending rules as onAdLoadFail, but it reports a render failure and sets
        // hasCallRenderFail.
        if (hasCallFailed || hasCallRenderFail || released) {
            AdLogger.info("DoubleRefreshFlowExpress: 真结束了，不再发定时刷新")
            return
        }

        if (hasRendered) {
            scheduleRefresh(main, "渲染成功过下，渲染失败")
        } else {
            if (failCount < 3) {
                scheduleRefresh(main, "总失败次数 $failCount，渲染失败", true)
            } else if (!mainLoading && !subLoading) {
                hasCallRenderFail = true
                flowHost.flowListener?.let {
                    it.onAdRenderFail(AdError2("-1", "10次展示失败，真失败了"))
                }
                release()
            }

        }
    }


    fun createAdExpress(
        initial: Boolean,
        main: Boolean
    ): FastFlowExpressSpot {
        // Declared before construction so the listener callbacks can destroy or store the very
        // spot they belong to.
        var currentSpot: FastFlowExpressSpot? = null
        currentSpot = FastFlowExpressSpot(
            flowHost.activity,
            object : FlowAdListener {
                override fun onClose() {
                    close()
                }

                override fun onMemberEntranceClick() {
                    flowHost.flowListener?.onMemberEntranceClick()
                }

                override fun onAdFree(type: AdFreeType) {
                    flowHost.flowListener?.onAdFree(type)
                }

                override fun onAdClicked() {
                    flowHost.flowListener?.onAdClicked()

                }

                // A close from the ad itself releases with notAnymore, so the container is emptied
                // and the host is told.
                override fun onAdClose() {
                    release(true)
                }

                override fun onAdRenderSuccess(view: View) {
                    // A spot that finishes after release is destroyed instead of being shown.
                    if (released) {
                        currentSpot?.destroy()
                        return
                    }
                    // Refreshed spots are held only by this listener until now; the old spot of
                    // the same side is destroyed as the new one takes its place.
                    if (!initial) {
                        if (main) {
                            mainSpot?.destroy()
                            mainSpot = currentSpot
                        } else {
                            subSpot?.destroy()
                            subSpot = currentSpot
                        }
                    }
                    onRenderSuccess(view)

                }

                override fun onAdRenderFail(error: AdError2) {
                    // The failed spot is destroyed, but the side's loading flag stays as it was.
                    failCount++
                    currentSpot?.destroy()
                    onRenderFail(main)
                }

                override fun onAdLoadFail(error: AdError2) {
                    // The loading flag is cleared first so that scheduleRefresh and the
                    // final-failure check see this side as idle.
                    if (main) {
                        mainLoading = false
                    } else {
                        subLoading = false
                    }
                    failCount++
                    currentSpot?.destroy()
                    this@DoubleRefreshFlowExpress.onAdLoadFail(main, error)
                }

                override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) {
                    if (released) {
                        currentSpot?.destroy()
                        return
                    }
                    var info: AdPos? = null
                    if (main) {
                        mainLoading = false
                        // Records the other side's ad id on the ad position that was served.
                        info = currentSpot?.dispatcherStrategy()?.adPos
                        //记录另一张图的广告位 id
                        info?.extraAdPosId = subPos.adId
                    } else {
                        subLoading = false
                        info = currentSpot?.dispatcherStrategy()?.adPos
                        info?.extraAdPosId = mainPos.adId
                    }

                    this@DoubleRefreshFlowExpress.onAdLoadSuccess(main, alraToExtraInfo)
                    // Shows only if the page has already called enableShow and the express is
                    // still live.
                    if (!released) {
                        if (showPending) {
                            currentSpot?.show(flowHost.activity)
                        }
                    }

                }


            }
        )

        //主广告 刷新副广告，副广告刷新主图
        currentSpot.onClickCallback = {
            if (main) {
                //把副图 刷新的功能放在主图中了
                (subSpot?.dispatcherStrategy()?.adapter as? FlowExpressCustomAdapter)
                    ?.refresh()

            } else {
                (mainSpot?.dispatcherStrategy()?.adapter as? FlowExpressCustomAdapter)?.refresh()

            }


        }
        // Copies the host's slot settings onto the spot; sceneTag holds the other side's ad id.
        currentSpot.apply {
            slotIndex = flowHost.slotIndex
            slotId = flowHost.slotId
            adContainer = flowHost.adContainer
            refreshType =
                if (main) RefreshChildType.DOUBLE_MAIN else RefreshChildType.DOUBLE_SUB
            sceneTag =  if (main) subPos.adId else mainPos.adId
            loadingFlag = flowHost.loadingFlag
        }
        return currentSpot
    }


    /**
     * Idempotent. notAnymore is true only for a close coming from the ad, and it also clears the
     * container.
     */
    fun release(notAnymore: Boolean = false) {
        try {
            if (released) return
            released = true
            // Drops both pending timers and any delayed resume refresh.
            refreshHandler.removeCallbacksAndMessages(null)
            AdLogger.info("DoubleRefreshFlowExpress: 清理双图刷新")
            lifecycleObserver?.let {
                val lifecycleOwner = flowHost.activity as? LifecycleOwner
                lifecycleOwner?.lifecycle?.removeObserver(it)
                lifecycleObserver = null
            }

            mainSpot?.destroy()
            subSpot?.destroy()
            mainSpot = null
            subSpot = null


            // Without notAnymore the container keeps its views; only the spots are destroyed.
            if (notAnymore) {
                flowHost.adContainer?.removeAllViews()
                flowHost.flowListener?.onAdClose()

            }

            // Detaches this express from the host, so later host calls no longer reach it.
            flowHost.setExpress(null)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 开始加载
     */
    fun startLoading() {

        // The observer is attached first, so a pause during the first load is already recorded.
        addPageListener()
        // Both initial loads start together; initial=true means each spot is stored now rather
        // than on render.
        mainSpot = createAdExpress(true, true)
        mainLoading = true
        mainSpot?.loadAd(mainPos.adId)
        AdLogger.info("DoubleRefreshFlowExpress： 开始加载主广告 ： " + mainPos.adId)


        subSpot = createAdExpress(true, false)
        subLoading = true
        subSpot?.loadAd(subPos.adId)
        AdLogger.info("DoubleRefreshFlowExpress： 开始加载副广告 ：" + subPos.adId)
    }

    /**
     *请求刷新广告
     * @param main 是否是主图
     * @param isImmediate 是否是立刻刷新
     */
    private fun requestRefresh(
        main: Boolean,
        isImmediate: Boolean = false
    ) {
        val logMsg = if (main) "主图" else "副图"
        AdLogger.info("DoubleRefreshFlowExpress 处理${logMsg}刷新任务")

        if (released) {
            AdLogger.warn("DoubleRefreshFlowExpress： ${logMsg}刷新 已经销毁 不再请求")
            return
        }
        // 广告加载 失败 或 展示失败  不再定时请求
        if (hasCallFailed || hasCallRenderFail) {
            AdLogger.info("DoubleRefreshFlowExpress： $logMsg 不再定时请求 hasCallFailed : ${hasCallFailed}  hasCallRenderFail : ${hasCallRenderFail}")

            return
        }

        // Immediate retries skip the focus and visibility checks and load at once.
        if (!isImmediate) {
            //页面 无焦点时 不刷新
            if (paused) {
                // A blocked refresh reschedules with the normal delay, so it keeps polling until
                // the page and view can show it.
                scheduleRefresh(main, "$logMsg 页面无焦点")
                return
            }
            // 容器无窗口焦点或不可见时 不刷新
            val container = flowHost.adContainer
            if (container == null || !container.hasWindowFocus()) {
                scheduleRefresh(main, "$logMsg 视图无焦点")
                return
            }
            val visibleLayout = flowHost.adContainer
            if (visibleLayout == null || !AlraToKtUtil.isViewVisible(visibleLayout)) {
                scheduleRefresh(main, "$logMsg 视图无焦点")
                return
            }
            val screenLayout = flowHost.adContainer
            if (screenLayout == null || !AlraToKtUtil.isViewInScreen(screenLayout)) {
                scheduleRefresh(main, "$logMsg 视图无焦点")
                return
            }
        }
        // The loading check comes after the visibility checks, so a busy side drops this tick
        // without rescheduling.
        val relatedProcessing = if (main) mainLoading else subLoading

        //正在加载中，不再请求
        if (relatedProcessing) {
            AdLogger.info("DoubleRefreshFlowExpress $logMsg 正在加载中，不再重复加载")
            return
        }
        // The new spot is not stored here; it replaces the shown one only when it renders.
        val currentHolder = createAdExpress(false, main)
        val reqAdId: String
        if (main) {
            reqAdId = mainPos.adId
            mainLoading = true

        } else {
            reqAdId = subPos.adId
            subLoading = true
        }
        currentHolder.loadAd(reqAdId)
        AdLogger.info("DoubleRefreshFlowExpress： ${logMsg}刷新正式开始请求")
    }

    fun addPageListener() {
        // Attaches only when both sides have a positive flushTime, the activity has a lifecycle,
        // and no observer is attached yet.
        if (bothFlushEnabled && flowHost.activity is LifecycleOwner && lifecycleObserver == null) {
            AdLogger.info("DoubleRefreshFlowExpress 添加页面监听")

            val lifecycleOwner = flowHost.activity as? LifecycleOwner
            val observer = object : LifecycleObserver {
                // Used only to measure how long the page was away, in onResume.
                var pauseTime = 0L
                var resumeTime = 0L

                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy(owner: LifecycleOwner) {
                    release()
                    owner.lifecycle.removeObserver(this)
                }

                //首个 onPause / onResume 事件不处理
                var firstEventSkipped = false

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                fun onPause(owner: LifecycleOwner) {
                    paused = true
                    // The skip flag is shared with onResume, so the first pause or resume event,
                    // whichever comes first, only updates paused.
                    if (!firstEventSkipped) {
                        firstEventSkipped = true
                        return
                    }
                    if (released) {
                        return
                    }
                    AdLogger.info("DoubleRefreshFlowExpress 页面onPause")
                    pauseTime = System.currentTimeMillis()


                }

                fun refreshAfterDelay() {
                    if (!paused) {
                        requestRefresh(true)
                        requestRefresh(false)
                    } else {
                        AdLogger.info("DoubleRefreshFlowExpress 延迟一会后立即刷新，页面依旧不可见")

                    }

                }

                //重新启动
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume(owner: LifecycleOwner) {
                    paused = false
                    if (!firstEventSkipped) {
                        firstEventSkipped = true
                        return
                    }
                    if (released) {
                        return
                    }
                    resumeTime = System.currentTimeMillis()

                    // Short absences do not trigger a refresh. Example: paused at t and resumed at
                    // t+600 ms gives 600 < 1000, so it returns.
                    if (resumeTime - pauseTime < 1000L) {
                        return
                    }
                    AdLogger.info("DoubleRefreshFlowExpress 页面onResume")

                    // Clears both timers, then after 300 ms refreshes both sides if the page is
                    // still resumed; these non-immediate refreshes still check the view.
                    refreshHandler.removeCallbacksAndMessages(null)
                    refreshHandler.postDelayed({ refreshAfterDelay() }, 300)

                }
            }
            lifecycleObserver = observer
            lifecycleOwner?.lifecycle?.addObserver(observer)

        }
    }


    /**
     * Changes the slot index of the current spots only; spots made later take flowHost.slotIndex.
     */
    fun setSpotOption(index: Int) {
        mainSpot?.slotIndex = index
        subSpot?.slotIndex = index
    }

    /**
     * Entry point for every retry and timed refresh. isImmediate retries at once, while the
     * default waits flushTime seconds.
     */
    fun scheduleRefresh(
        main: Boolean,
        cause: String,
        isImmediate: Boolean = false
    ) {
        if ((released || hasCallRenderFail || hasCallFailed)) {
            AdLogger.info("DoubleRefreshFlowExpress: 真结束了，不再发定时刷新")
            return
        }

        // Without timed refresh on both sides, only immediate retries are allowed.
        if (!bothFlushEnabled && !isImmediate) {
            AdLogger.warn(" DoubleRefreshFlowExpress : 刷新时间为0 不允许刷新")
            return
        }
        if (main) {
            if (mainLoading) {
                AdLogger.info("DoubleRefreshFlowExpress: 主图 正在加载中，不再重复发定时刷新")
                return
            }
            // Removing first keeps at most one pending timer per side.
            refreshHandler.removeMessages(FLUSH_MAIN)
            if (isImmediate) {
                requestRefresh(true, true)
            } else {
                // flushTime is in seconds; for example 15.5 gives 15500 ms, and a missing config
                // gives 0, so nothing is scheduled.
                val delay = ((mainPos.behavioralConfig?.flushTime ?: 0.0) * 1000).toLong()
                if (delay > 0) {
                    refreshHandler.sendEmptyMessageDelayed(FLUSH_MAIN, delay)
                    AdLogger.info("DoubleRefreshFlowExpress: 主图 $cause 定时刷新：$delay ms后触发")

                } else {
                    AdLogger.info("DoubleRefreshFlowExpress: 主图 $cause 定时刷新：刷新时间为0 不刷了")
                }

            }
        } else {
            if (subLoading) {
                AdLogger.info("DoubleRefreshFlowExpress: 副图 正在加载中，不再重复发定时刷新")
                return
            }
            refreshHandler.removeMessages(FLUSH_SUB)
            if (isImmediate) {
                requestRefresh(false, true)
            } else {
                val delay = ((subPos.behavioralConfig?.flushTime ?: 0.0) * 1000).toLong()
                if (delay > 0) {
                    refreshHandler.sendEmptyMessageDelayed(FLUSH_SUB, delay)
                    AdLogger.info("DoubleRefreshFlowExpress: 副图 $cause 定时刷新：$delay ms后触发")

                } else {
                    AdLogger.info("DoubleRefreshFlowExpress: 副图 $cause 定时刷新：刷新时间为0 不刷了")
                }
            }
        }

    }


    /**
     * Repoints only the current spots; later refreshed spots use flowHost.adContainer.
     */
    fun bindLayout(container: FrameLayout) {
        mainSpot?.adContainer = container
        subSpot?.adContainer = container
    }

    /**
     * Sets slotId on the current spots only, as setSpotOption does for the index.
     */
    fun setStyle(style: Int) {
        mainSpot?.slotId = style
        subSpot?.slotId = style
    }

    /**
     * Spots that have already loaded are not shown by this call; only later load successes show.
     */
    fun enableShow() {
        showPending = true
    }
}
