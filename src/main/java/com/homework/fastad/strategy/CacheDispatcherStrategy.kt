/*
 * Runs one ad position's load across successive layers of code positions, picks the position to
 * show, and falls back to cached adapters held by CacheFlowManager. loadNextLayer starts a layer
 * and its timer, and loadCodePosList starts every adapter in it. The onLoadSuccess and
 * onLoadFailed callbacks move bestIndex, currentIndex and codePos. When a choice is due,
 * handleCurrentOccurs calls dispatchLayer, which runs useCacheForLayer and then onCacheReady.
 * Timeouts arrive as main-looper messages that either decide early or end through
 * finishOrUseCache. In extra-request mode dispatch stops after the bidding report.
 */
package com.homework.fastad.strategy

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.homework.fastad.FastAdType
import com.homework.fastad.cache.CacheAdapterItem
import com.homework.fastad.cache.flow.CacheFlowManager
import com.homework.fastad.core.AdSpot
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.flow.FastFlowExpressSpot
import com.homework.fastad.flow.tool.FlowBoostUtil
import com.homework.fastad.model.CodePos
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdReportUtil
import com.homework.fastad.util.CacheCleaner
import com.homework.fastad.util.AdError2 as AlraToError
import com.homework.fastad.util.AlraToKtUtil
import java.util.HashMap
import java.util.PriorityQueue

class CacheDispatcherStrategy(
    adPosId: String,
    adType: FastAdType,
    adSpot: AdSpot?,
    appSdkLoadTime: Pair<Int, Long>
) : BaseDispatcherStrategy(adPosId, adType, adSpot, appSdkLoadTime) {

  /**
   * True only when the spot is a FastFlowExpressSpot with adFreeEnabled, and false for a null or
   * other spot; it turns off cache fallback and preload boosts.
   */
  private val extraRequest: Boolean = (adSpot as? FastFlowExpressSpot)?.adFreeEnabled ?: false
  override var priorityQueue: PriorityQueue<CodePos>? = null
  override val logPrefix: String = "CacheStrategy ${if (extraRequest) "额外请求" else ""}:广告位：$adPosId  "
  private val enabled: Boolean = true
  override fun isEnabled() = enabled
  override val strategyUtil: StrategyUtil by lazy { StrategyUtil(this) }
  /**
   * Evaluated once on first access, taking the action-2 positions from sourceCodePosList;
   * reportBiddingResult passes them to CacheCleaner.
   */
  override val feedbackBiddingCodePosList by lazy { sourceCodePosList.filter { cp -> cp.action == 2 } }
  override val handler: Handler = object : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
      when (msg.what) {
        10293 -> {
          AdLogger.d(logPrefix + "开屏模仿超时了")
          // Message 10293 only acts when strategyUtil finds a usable cache; otherwise it just
          // logs.
          if (strategyUtil.isCacheAvailable()) {
            handleCurrentOccurs()
          } else {
            AdLogger.d(logPrefix + "模拟超时中未找到可用磁盘缓存")
          }
        }

        10291 -> {
          AdLogger.e(logPrefix + "整体超时了")
          // The total timeout notifies onTimeout first, then tries a cached adapter before
          // finishing with isTotalTimeout set to true.
          onTimeout()
          finishOrUseCache(true)
        }

        10290 -> {
          AdLogger.d("${logPrefix}${layerIndex} 层超时了")
          // 层超时，发现最优就使用，没发现就开始下一层
          handleCurrentOccurs()
        }
      }
    }
  }

  constructor(
      adPosId: String,
      adType: FastAdType,
      adSpot: AdSpot?,
      appSdkLoadTime: Pair<Int, Long>,
      extraInfo: String
  ):this(adPosId, adType, adSpot, appSdkLoadTime) {
    // Assigned after the primary constructor, so the property initializers above have already run
    // without extraInfo.
    this.extraInfo = extraInfo
  }

  override fun onCacheReady() {
    super.onCacheReady()
    // Records the shown adapter's price and adnId in CacheFlowManager before the layer ends.
    currentAdapter?.codePos?.let {
      CacheFlowManager.price = it.price
      CacheFlowManager.adnId = it.adnId
    }
    if (CacheFlowManager.getCachedList().isEmpty()) {
      AdReportUtil.report("3")
    }
    onLayerEnd()
  }

  override fun onStageStart() {
    super.onStageStart()
    strategyUtil.prepare()
    strategyUtil.start()
  }

  override fun destroyAdapters() {
    try {
      currentAdapter?.destroy()
      // With an empty adapterMap this returns before cachedAdapters is cleared.
      if (adapterMap.isEmpty()) return
      val iterator = adapterMap.keys.iterator()
      while (iterator.hasNext()) {
        val adapter = adapterMap[iterator.next()] ?: continue
        val next = adapter.codePos
        // 状态为0且可缓存的代码位，以及已就绪的adapter，不销毁
        if (next.adStatus == 0 && AlraToKtUtil.isCacheable(next)) {
        } else if (!adapter.isReady()) {
          adapter.destroy()
          iterator.remove()
        }
      }
      cachedAdapters.clear()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onStageEnd() {
    super.onStageEnd()
    if (canUsePreloadType) {
      if (!extraRequest) {
        FlowBoostUtil.flowPreloadBoostRequest(adSpot as? FastFlowExpressSpot, true)
      }
    }
  }

  override fun reportBiddingResult() {
    // The flag makes the report happen once, and after it is set onLoadFailed also passes failures
    // to CacheCleaner.markFailed.
    if (isBiddingReported) return
    AdLogger.d(logPrefix + "Bidding结果上报")
    isBiddingReported = true
    val cacheCleaner = CacheCleaner
    val currentCodePos = currentAdapter?.codePos
    cacheCleaner.cleanup(currentCodePos, feedbackBiddingCodePosList)
  }

  override fun handleCurrentOccurs(byReadyShow: Boolean) {
    super.handleCurrentOccurs(byReadyShow)
    // Once an adapter is current, nothing more is dispatched.
    if (currentAdapter != null) {
      return
    }
    // A pending cache beats the best code position; with neither, the next layer loads.
    if (cacheAdapter != null) {
      AdLogger.d(logPrefix + "handleCurrentOccurs 直接使用缓存")
      dispatchLayer()
    } else if (codePos != null) {
      AdLogger.d(logPrefix + "handleCurrentOccurs 找到最优代码位了")
      dispatchLayer()
    } else {
      AdLogger.d(logPrefix + "handleCurrentOccurs 没找到最优代码位了 开启下一层")
      loadNextLayer()
    }
  }

  override fun loadCodePosList(list: List<CodePos>) {
    super.loadCodePosList(list)
    val elapsedRealtime = SystemClock.elapsedRealtime()
    list.forEachIndexed { index, cp ->
      // 会对所有代码位加加载状态
      addToLoading(cp)
      val baseAdapter = adapterMap[cp]
      baseAdapter?.let {
        strategyUtil.addCache(cp)
        loadAdapter(it, cp)
        AdLogger.d(logPrefix + "开始加载第${layerIndex}层 第${index}个代码位 ： $cp")
      }
    }
    AdLogger.i(logPrefix + "加载第${layerIndex}层同步耗时" + (SystemClock.elapsedRealtime() - elapsedRealtime))
  }

  override fun useCacheForLayer() {
    var result = false
    // A chosen position with non-zero isApiCache goes straight to the disk-cache path.
    if ((codePos?.isApiCache ?: 0) != 0) {
      AdLogger.d(logPrefix + " 使用磁盘缓存：$codePos")
      useCachedAdapter()
      return
    }
    // A cacheAdapter set by finishOrUseCache is used once: its adapter becomes current and the
    // field is cleared.
    if (cacheAdapter != null) {
      codePos = cacheAdapter?.adapter?.codePos
      baseSupplierAdapter = cacheAdapter?.adapter
      cacheAdapter = null
      return
    }
    val cacheItem = CacheFlowManager.findCache(codePos, adSpot)
    // The memory cache wins only at a price at least equal to the chosen position's, and the bar
    // is 0 with no chosen position. Example: a cache at 120 against a position at 100 is used; a
    // cache at 80 is saved back with its original saveTime.
    result = cacheItem != null && cacheItem.price >= (codePos?.price ?: 0)
    if (result && cacheItem != null) {
      codePos = cacheItem.adapter.codePos
      baseSupplierAdapter = cacheItem.adapter
    } else {
      // 前后价格判断后，不符合要求的，重新灌入缓存中
      if (cacheItem != null) {
        AdLogger.d(logPrefix + "没用到poll出来的缓存，把它塞回去")
        CacheFlowManager.saveAdapter(cacheItem.adapter, cacheItem.saveTime)
      }
      useCachedAdapter()
    }
  }

  override fun dispatchLayer() {
    super.dispatchLayer()
    // Extra requests end here after the bidding report, with no cache use and no onCacheReady.
    if (extraRequest) {
      AdLogger.d(logPrefix + "额外请求 不再产生readyShow后的流程")
      reportBiddingResult()
      return
    }
    useCacheForLayer()
    val currentAdapter = currentAdapter
    // No current adapter after the cache step means nothing can be shown: error 9923 goes to the
    // spot and the layer does not end.
    if (currentAdapter == null) {
      adSpot?.reportError(AlraToError.create("9923"))
      return
    }
    onCacheReady()
  }

  private fun handleFinish(isTotalTimeout: Boolean) {
    // finished is set only for a non-total finish; both paths stop dispatch, send the load report
    // with status 2, destroy adapters and end the stage.
    if (!isTotalTimeout) {
      finished = true
    }
    stopDispatch()
    reportLoadError(2, if (isTotalTimeout) "1001" else "1000")
    this.destroyAdapters()
    onStageEnd()
  }

  // 结束前先尝试使用缓存，有可用缓存时不结束
  private fun finishOrUseCache(isTotalTimeout: Boolean) {
    stopDispatch()
    if (!extraRequest) {
      // A null position asks for any cache for the spot; because cacheAdapter is then non-null,
      // handleCurrentOccurs(true) dispatches it.
      cacheAdapter = CacheFlowManager.findCache(null, adSpot)
      if (cacheAdapter != null) {
        handleCurrentOccurs(true)
        return
      }
    }
    handleFinish(isTotalTimeout)
  }

  override fun obtainCacheAdapter(): CacheAdapterItem? {
    // With preloading allowed, the cache lookup goes by spot alone.
    if (canUsePreloadType) {
      return CacheFlowManager.findCacheBySpot(adSpot)
    }
    return super.obtainCacheAdapter()
  }

  fun reportLoadError(status: Int, msg: String) {
    // Sent only when the first source position has a non-zero start time; the duration counts from
    // that start.
    val startTime = sourceCodePosList.firstOrNull()?.adStartLoadTime ?: 0L
    if (startTime != 0L) {
      AdReportUtil.reportLoad(
          adPos?.adPosReqId,
          adPosId,
          SystemClock.elapsedRealtime() - startTime,
          status,
          msg)
    }
  }

  val canUsePreloadType: Boolean by lazy {
    // Fixed on first access: it needs preLoadAd equal to 1 and a request that is not an extra
    // request.
    !extraRequest && (adPos?.behavioralConfig?.preLoadAd == 1)
  }

  /**
   * Holds the cacheable adapters that onLoadSuccess takes out of adapterMap, so useCachedAdapter
   * can still find them by position.
   */
  private val cachedAdapters = HashMap<CodePos, BaseSupplierAdapter>()

  private fun useCachedAdapter() {
    // The base cache logic runs first; cachedAdapters is consulted only when it leaves no current
    // adapter, and it may yield null.
    super.useCacheForLayer()
    if (currentAdapter == null) {
      baseSupplierAdapter = cachedAdapters[codePos]
    }
  }

  override fun onLayerEnd() {
    super.onLayerEnd()
    if (canUsePreloadType) {
      if (!extraRequest) {
        FlowBoostUtil.flowPreloadBoostRequest(adSpot as? FastFlowExpressSpot, true)
      }
    }
  }

  override fun onLoadFailed(error: AlraToError?, cp: CodePos) {
    super.onLoadFailed(error, cp)
    // After the bidding report, each failure goes to CacheCleaner together with the chosen
    // codePos.
    if (isBiddingReported) {
      CacheCleaner.markFailed(cp, codePos)
    }
    val errorMsg = error?.toString() ?: ""
    val index = cps.indexOf(cp)
    if (index >= 0) {
      AdLogger.w("${logPrefix}第${layerIndex}层的第${index}个加载失败")
      AdReportUtil.reportFail(adType, cp, adPos, "50400003" + errorMsg)
      if (isBiddingLayer()) {
        // A bidding layer decides only once no position still has adStatus 0.
        if (cps.none { it.adStatus == 0 }) handleCurrentOccurs()
        return
      }
      // If the failed position is at currentIndex, currentIndex moves past consecutive adStatus-2
      // entries. Example: statuses [2,2,0] from 0 leave it at 2.
      if (index == currentIndex) {
        var i = currentIndex.toInt()
        val size = cps.size
        while (i < size && cps[i++].adStatus == 2) currentIndex++
      }
      // Reaching bestIndex means every position ahead of it has been passed, so the decision is
      // made now.
      if (currentIndex == bestIndex) {
        AdLogger.d(logPrefix + "第${layerIndex}层的第${index}失败中 找到最优代码位 ：$currentIndex")
        handleCurrentOccurs()
        return
      }
      // Past the end means the whole layer failed; handleCurrentOccurs then tries a cache or the
      // next layer.
      if (currentIndex >= cps.size) {
        AdLogger.d(logPrefix + "第${layerIndex}层的第${index}失败中 发现全失败了")
        handleCurrentOccurs()
      }
    } else {
      AdReportUtil.reportFail(adType, cp, adPos, "50400002" + errorMsg)
    }
  }

  override fun onLoadSuccess(cp: CodePos) {
    super.onLoadSuccess(cp)
    var shouldRemain = false
    // Cacheable successes are saved with the wall-clock time and moved out of adapterMap, so
    // destroyAdapters no longer sees them.
    if (AlraToKtUtil.isCacheable(cp)) {
      shouldRemain = true
      val adapter = adapterMap[cp]
      CacheFlowManager.saveAdapter(adapter, System.currentTimeMillis())
      adapterMap.remove(cp)
      if (adapter != null) {
        cachedAdapters[cp] = adapter
      }
    }
    val index = cps.indexOf(cp)
    if (index >= 0) {
      cp.adLoadedCostTime = SystemClock.elapsedRealtime() - cp.adStartLoadTime
      AdLogger.d(logPrefix + "第${layerIndex}层的第${index}个加载成功")
      AdReportUtil.reportSuccess(adType, cp, adPos)
      // A layer with client-bidding positions (action 4) takes the highest real-time price once
      // every position of the layer has answered (or its time is up).
      if (isBiddingLayer()) {
        // The Int.MIN_VALUE baseline lets the first success win. Example: successes priced 50 and
        // then 80 leave the 80 position as codePos.
        if (cp.price > (codePos?.price ?: Int.MIN_VALUE)) {
          bestIndex = index
          codePos = cp
        }
        if (cps.none { it.adStatus == 0 }) handleCurrentOccurs()
        return
      }
      // Outside bidding a lower index has priority: a smaller successful index replaces bestIndex
      // and is used once currentIndex reaches it.
      if (index < bestIndex) {
        bestIndex = index
        codePos = cp
      }
      if (bestIndex == currentIndex) {
        AdLogger.d(logPrefix + "第${layerIndex}层的第${index}个加载成功时 找到最优代码位")
        handleCurrentOccurs()
      }
    } else if (shouldRemain) {
      AdReportUtil.reportSuccess(adType, cp, adPos)
    } else {
      AdReportUtil.reportFail(adType, cp, adPos, "50400001")
    }
  }

  /**
   * One action-4 position makes the whole layer a bidding layer.
   */
  private fun isBiddingLayer(): Boolean = cps.any { it.action == 4 }

  override fun reportRequestEnd() {
    // The request end also sends the load report with status 1; the request duration counts from
    // timer.second.
    reportLoadError(1, "")
    AdReportUtil.reportRequest(
        adPos?.adPosReqId,
        adPosId,
        SystemClock.elapsedRealtime() - timer.second,
        requestCount)
  }

  override fun loadNextLayer() {
    // With no source positions the strategy stops here without calling finishOrUseCache.
    if (sourceCodePosList.isEmpty()) {
      AdLogger.w(logPrefix + "结束了，不再分层")
      return
    }
    val layer = nextLayerIndex()
    AdLogger.i(logPrefix + "开始装载代码位")
    val list = getLayerCodePosList(layer)
    if (!list.isNullOrEmpty()) {
      layerIndex = layer
      // A prepareLayer result of 2 skips the timer and loading and decides at once.
      if (prepareLayer(list) == 2) {
        handleCurrentOccurs()
        return
      }
      startLayerTimer()
      loadCodePosList(list)
      return
    }
    AdLogger.w(logPrefix + "装载后 代码位列表为空")
    // An empty layer ends the run, though finishOrUseCache still tries a cache first.
    finishOrUseCache(false)
  }
}
