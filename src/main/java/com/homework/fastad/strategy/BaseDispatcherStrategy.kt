package com.homework.fastad.strategy

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.homework.fastad.FastAdType
import com.homework.fastad.cache.CacheAdapterItem
import com.homework.fastad.core.AdListener
import com.homework.fastad.core.AdSpot
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.util.AdError2
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdapterFactory
import java.util.PriorityQueue

/**
 * The layered waterfall. The ad position's code positions are grouped by layer; a layer's
 * positions load together, and the lowest index among the successes wins once every position
 * ahead of it has failed (bestIndex == currentIndex) or the layer's time is up (message 10290).
 * A layer without a winner hands on to the next one; message 10291 ends the whole request.
 * The subclass decides each step; this class holds the state, the adapters and the timers.
 */
abstract class BaseDispatcherStrategy(
    val adPosId: String,
    val adType: FastAdType,
    val adSpot: AdSpot?,
    val appSdkLoadTime: Pair<Int, Long>
) : AdStrategy(), AdListener {

    open var priorityQueue: PriorityQueue<CodePos>? = null
    open val logPrefix: String = "Strategy 广告位：$adPosId  "
    open fun isEnabled() = true
    abstract val strategyUtil: StrategyUtil
    /**
     * Lazy: it must first be read after start has filled sourceCodePosList, or it stays empty.
     */
    open val feedbackBiddingCodePosList: List<CodePos> by lazy { sourceCodePosList.filter { it.action == 2 || it.action == 4 } }
    abstract val handler: Handler

    var extraInfo: String? = null
    var adPos: AdPos? = null
    /**
     * Keeps insertion order and holds every adapter made, keyed by its code position.
     */
    val adapterMap = LinkedHashMap<CodePos, BaseSupplierAdapter>()
    var sourceCodePosList: List<CodePos> = emptyList()
    /** The code positions of the current layer. */
    var cps: List<CodePos> = emptyList()
    /**
     * -1 before the first layer, so nextLayerIndex picks the lowest layer.
     */
    var layerIndex = -1
    /**
     * MAX_VALUE means the layer has no success yet.
     */
    var bestIndex = Int.MAX_VALUE
    var currentIndex = 0
    /** The chosen code position of the layer. */
    var codePos: CodePos? = null
    var baseSupplierAdapter: BaseSupplierAdapter? = null
    val currentAdapter: BaseSupplierAdapter? get() = baseSupplierAdapter
    var cacheAdapter: CacheAdapterItem? = null
    /** (how the SDKs were started, when the request started). */
    val timer: Pair<Int, Long> = appSdkLoadTime
    var requestCount = 0
    var finished = false
    var isBiddingReported = false
    /**
     * Makes destroy run once and drops load errors that come after it.
     */
    private var destroyed = false

    override fun start() {
        val pos = AlraToStrategyConfig.obtainInstance().getAdPos(adPosId)
        if (pos == null) {
            AdLogger.w(logPrefix + "没有广告位配置")
            // Without config no timers are set and no adapter is made.
            adSpot?.reportError(AdError2.create("9901", "no config for ad position $adPosId"))
            return
        }
        adPos = pos
        // A stable sort by layer: positions within a layer keep the server's order, which is their
        // index order; a missing list gives an empty waterfall.
        sourceCodePosList = pos.codePosList.orEmpty().sortedBy { it.layer }
        // Action 2 or 4 marks bidding, as in CodePos.
        isBidding = sourceCodePosList.any { it.action == 2 || it.action == 4 }
        onStageStart()
        // Taken after onStageStart; a cached ad makes prepareLayer return 2.
        cacheAdapter = obtainCacheAdapter()
        isPreloaded = cacheAdapter != null
        // The total timer starts before the first layer loads; it defaults to 5000 ms.
        handler.sendEmptyMessageDelayed(10291, pos.config?.totalTimeout ?: TOTAL_TIMEOUT)
        loadNextLayer()
    }

    override fun destroy() {
        if (destroyed) return
        destroyed = true
        stopDispatch()
        // The timers stop first, so no message arrives for adapters that are already destroyed.
        destroyAdapters()
    }

    open fun onStageStart() {
        AdLogger.d(logPrefix + "开始请求")
    }

    /** The request is over; without a chosen adapter the spot hears that it failed. */
    open fun onStageEnd() {
        if (currentAdapter == null) {
            // 1000 once onCacheReady has set finished, 1001 otherwise.
            adSpot?.reportError(AdError2.create(if (finished) "1000" else "1001", "no ad in any layer"))
        }
    }

    open fun onLayerEnd() {
        AdLogger.d(logPrefix + "第${layerIndex}层结束")
    }

    /** The chosen adapter is ready: the request ends and the spot gets the ad. */
    open fun onCacheReady() {
        finished = true
        // Cancels the layer and total timers so neither fires after the win.
        stopDispatch()
        reportBiddingResult()
        reportRequestEnd()
        val adapter = currentAdapter ?: return
        // Set again so that the winner's later events come to this strategy.
        adapter.setListener(this)
        adSpot?.onAdReady(adapter.codePos)
    }

    open fun obtainCacheAdapter(): CacheAdapterItem? = null

    open fun destroyAdapters() {
        // The chosen adapter is kept alive, since the spot shows it.
        adapterMap.values.forEach { if (it !== currentAdapter) it.destroy() }
        adapterMap.clear()
    }

    open fun reportBiddingResult() {
        isBiddingReported = true
    }

    open fun reportRequestEnd() {}

    /** A winner is known or the layer's time is up. */
    open fun handleCurrentOccurs(byReadyShow: Boolean = false) {
        // Stops the layer timer so it cannot fire once a winner is known.
        handler.removeMessages(10290)
    }

    abstract fun loadNextLayer()

    open fun loadCodePosList(list: List<CodePos>) {
        // Counts every position sent, over all layers.
        requestCount += list.size
    }

    /** Uses the adapter of the chosen code position. */
    open fun useCacheForLayer() {
        val cp = codePos ?: return
        // Null when the chosen position got no adapter.
        baseSupplierAdapter = adapterMap[cp]
    }

    open fun dispatchLayer() {
        stopDispatch()
    }

    open fun onLoadFailed(error: AdError2?, cp: CodePos) {
        AdLogger.d(logPrefix + "代码位失败 $cp $error")
    }

    open fun onTimeout() {
        // Positions still at status 0 gave no answer within the layer's time.
        cps.filter { it.adStatus == 0 }.forEach { AdLogger.w(logPrefix + "超时未返回 $it") }
    }

    fun addToLoading(cp: CodePos) {
        cp.adStatus = 0
        // elapsedRealtime, so load times are not moved by wall-clock changes.
        cp.adStartLoadTime = SystemClock.elapsedRealtime()
    }

    fun loadAdapter(adapter: BaseSupplierAdapter, cp: CodePos) {
        adapter.setListener(this)
        adapter.loadAd(adPosId)
    }

    /** The next layer after the current one, or -1 when none is left. */
    fun nextLayerIndex(): Int = sourceCodePosList.map { it.layer }.filter { it > layerIndex }.minOrNull() ?: -1

    /**
     * Example: with layers 1, 1, 3 and layerIndex 1, nextLayerIndex is 3; a negative layer gives
     * null.
     */
    fun getLayerCodePosList(layer: Int): List<CodePos>? =
        if (layer < 0) null else sourceCodePosList.filter { it.layer == layer }

    /**
     * Makes the layer's adapters. A position whose network has no adapter counts as failed.
     * Returns 2 when nothing is to be loaded (a cached ad waits, or no adapter could be made).
     */
    fun prepareLayer(list: List<CodePos>): Int {
        // Each layer starts with the winner state reset.
        cps = list
        bestIndex = Int.MAX_VALUE
        currentIndex = 0
        codePos = null
        val activity: Activity? = adSpot?.getActivity()
        for (cp in list) {
            // Without a page no adapter is made, so every position of the layer fails.
            val adapter = if (activity == null) null else
                AdapterFactory.createAdapter(cp.action == 2 || cp.action == 4, adPos!!, cp, adType, adSpot!!)
            if (adapter == null) {
                AdLogger.w(logPrefix + "没有可用的Adapter $cp")
                // Failed without loading; the skip below steps past it.
                cp.adStatus = 2
            } else {
                adapterMap[cp] = adapter
            }
        }
        // Example: statuses 2, 2, -1 leave currentIndex at 2, the first position that can still
        // win.
        while (currentIndex < cps.size && cps[currentIndex].adStatus == 2) currentIndex++
        return if (cacheAdapter != null || currentIndex >= cps.size) 2 else 1
    }

    fun startLayerTimer() {
        handler.removeMessages(10290)
        // Replaces any pending layer timer; it defaults to 1500 ms.
        handler.sendEmptyMessageDelayed(10290, adPos?.config?.layerTimeout ?: LAYER_TIMEOUT)
    }

    fun stopDispatch() {
        handler.removeMessages(10290)
        handler.removeMessages(10291)
        handler.removeMessages(10293)
    }

    /**
     * Example: "pos1:2:123", or "pos1:-1:" before any layer or choice.
     */
    fun getReportInfo(): String = "$adPosId:$layerIndex:${codePos?.codePosId ?: ""}"

    fun getStrategyName(): String = javaClass.simpleName

    // What the adapters report: load results feed the waterfall, the rest goes to the spot.
    override fun onLoadSuccess(cp: CodePos) {}

    override fun onLoadError(error: AdError2?, cp: CodePos) {
        // Errors that arrive after destroy are dropped.
        if (destroyed) return
        onLoadFailed(error, cp)
    }

    override fun onShowError(error: AdError2?, cp: CodePos) {
        adSpot?.onShowError(cp, error)
    }

    override fun onClick(cp: CodePos, clickExtraInfo: ClickExtraInfo) {
        // Spot events always reach the spot on the main thread.
        MainLooper.post { adSpot?.onAdClick(cp, clickExtraInfo) }
    }

    override fun onExpose(cp: CodePos) {
        MainLooper.post { adSpot?.onAdExposed(cp) }
    }

    override fun onClose(cp: CodePos) {
        MainLooper.post { adSpot?.onAdClosed(cp) }
    }

    private object MainLooper {
        private val main = Handler(Looper.getMainLooper())
        fun post(block: () -> Unit) {
            // Runs inline when already on the main thread, keeping events in order; otherwise it
            // is posted.
            if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
        }
    }

    companion object {
        const val LAYER_TIMEOUT = 1500L
        const val TOTAL_TIMEOUT = 5000L
    }
}
