/*
 * Keeps the persisted API splash ad cache in memory, mirrors it to preferences, and times its
 * expiry with a main-looper Handler. loadModel reads the stored model and drops expired entries.
 * saveCache purges expired entries, keeps only the higher-priced of the queued and new entries,
 * persists the result and reschedules the expiry check. obtainCachedAdapter consumes the queued
 * entry and turns it into a loaded splash adapter. When the delayed message fires, the queue is
 * purged, and if it is then empty a boost request is made for the ad id the message carries.
 */
package com.homework.fastad.cache

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.homework.fastad.FastAdType
import com.homework.fastad.core.AdSpot
import com.homework.fastad.core.BaseSupplierAdapter
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CodePos
import com.homework.fastad.splash.tool.SplashBoostUtil
import com.homework.fastad.strategy.BaseDispatcherStrategy
import com.homework.fastad.strategy.DispatcherStrategy
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.strategy.MultiDispatcherStrategy
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdReportUtil
import com.homework.fastad.util.AdapterFactory
import com.homework.fastad.util.CacheCleaner
import com.homework.fastad.util.AlraToApiCachePreference
import com.homework.fastad.util.AlraToKtUtil
import preference.PreferenceUtils
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object ApiSpCacheRW {
    /**
     * Message what value that marks expiry-check messages; every post, cancel and hasMessages call
     * uses it, so no other messages on this Handler are touched.
     */
    private const val ExtraCheckMessageWhatValue = 192827

    //内存中存储的API磁盘缓存
    @Volatile
    var apiSpCacheModel: ApiSpCacheModel
        /**
         * Assigned only inside this object: set to an empty model at init, then replaced wholesale
         * by loadModel.
         */
        private set
    /**
     * getApiCachePrice returns this price only while its expireTime is still in the future.
     */
    @Volatile
    var priceCache: PriceAndExpireTime? = null

    // 按广告位记录的成功出价
    private val successCodePrices = ConcurrentHashMap<String, Int>()

    /**
     * Created lazily on the main looper, so every expiry check runs on the main thread; messages
     * with any other what value are ignored.
     */
    private val modelCacheExpireHandler: Handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == ExtraCheckMessageWhatValue) {
                    AdLogger.log("ApiSpCacheRW定时检测 API磁盘缓存是否过期")
                    // Persists any removals and treats the call as a timer run, so an empty queue
                    // may trigger a boost; an obj that is not a String becomes null, and then no
                    // boost is requested.
                    checkExpiredCache(msg.obj as? String, true, true, false)
                }
            }
        }
    }

    init {
        // Gives the property a non-null empty model before loadModel runs.
        apiSpCacheModel = ApiSpCacheModel()
    }

    /**
     * 从磁盘读取API磁盘缓存，并移除其中过期的
     */
    fun loadModel() {
        // The loop below removes expired entries and cleans their codePos; the model is written
        // back only if something was removed, which avoids a write when nothing changed.
        apiSpCacheModel = PreferenceUtils.getObject(AlraToApiCachePreference.FAST_AD_SPLASH_CACHE, ApiSpCacheModel::class.java)
        val iterator = apiSpCacheModel.apiSplashSpCachePriorityQueue.iterator()
        var apiCacheExpired = false // 是否有缓存过期
        while (iterator.hasNext()) {
            val cache = iterator.next()
            // Uses >=, so an entry whose expireTime equals the current millisecond counts as
            // expired.
            if (System.currentTimeMillis() >= cache.expireTime) {
                CacheCleaner.clean(cache.codePos)
                iterator.remove()
                apiCacheExpired = true
            }
        }
        if (apiCacheExpired) {
            AlraToKtUtil.saveApiSpCacheModel()
        }
    }

    /**
     * 检查是否有过期的API磁盘缓存
     * 遍历所有API磁盘缓存看是否存在过期的
     *  @param adId
     *  @param isRequestBoost //有缓存过期时 是否更新磁盘缓存
     *  @param isDelayTask  //是否是定时器
     *  @param hasStartFetch //是否只移除过期缓存
     */
    private fun checkExpiredCache(adId: String?, isRequestBoost: Boolean, isDelayTask: Boolean, hasStartFetch: Boolean) {
        // Runs the same purge as loadModel; it is called from the timer and, in purge-only mode,
        // from saveCache.
        val iterator = apiSpCacheModel.apiSplashSpCachePriorityQueue.iterator()
        var apiCacheExpired = false // 是否有缓存过期
        while (iterator.hasNext()) {
            val cache = iterator.next()
            if (System.currentTimeMillis() >= cache.expireTime) {
                CacheCleaner.clean(cache.codePos)
                AdLogger.log("ApiSpCacheRWAPI磁盘缓存过期了：" + cache.codePos)
                iterator.remove()
                apiCacheExpired = true
            }
        }
        // saveCache passes false here because it saves the model itself after inserting the
        // winning entry.
        if (apiCacheExpired && isRequestBoost) {
            AlraToKtUtil.saveApiSpCacheModel()
        }
        // 存储缓存时调用 只移除过期缓存
        if (hasStartFetch) {
            return
        }
        // 检测有无可用的API磁盘缓存
        if (apiSpCacheModel.apiSplashSpCachePriorityQueue.isEmpty()) {
            cancelExpireCheck(
                if (isDelayTask) {
                    if (apiCacheExpired) {
                        "定时检查任务中，移除完过期的后 无磁盘缓存了"
                    } else {
                        "定时检查任务中，开始就无磁盘缓存了"
                    }
                } else {
                    if (apiCacheExpired) {
                        "存储API磁盘缓存时，初步发现 移除完过期的后 无磁盘缓存了"
                    } else {
                        "存储API磁盘缓存时，初步发现 开始就无磁盘缓存"
                    }
                }
            )
            // 定时任务的检查，如果确定当前无可用磁盘 就重新发请求
            if (isDelayTask && !adId.isNullOrEmpty()) {
                AdLogger.log("ApiSpCacheRW定时检查后， 发现无可用API磁盘缓存， 开启一次磁盘额外请求")
                SplashBoostUtil.requestBoost(adId, false)
            }
        }
    }

    fun createCache(
        adId: String?,
        adPos: AdPos,
        codePos: CodePos,
    ): ApiSpCache {
        val alraToStrategyConfig = AlraToStrategyConfig.getInstance()
        val adnId = codePos.adnId
        // Converts the configured seconds to milliseconds, for example 600 s gives 600000 ms; a
        // result of zero or less falls back to 1800000 ms.
        var expireMills = alraToStrategyConfig.getApiCacheExpireSeconds(adnId) * 1000
        if (expireMills <= 0) {
            expireMills = 30 * 60 * 1000 // 默认30分钟
        }

        // Stores a random id, the lifetime, the absolute expiry (now plus lifetime), the code
        // position price and the request context.
        return ApiSpCache(
            UUID.randomUUID().toString(),
            expireMills,
            System.currentTimeMillis() + expireMills,
            codePos.price,
            adPos,
            codePos,
            adId
        )
    }

    /**
     * 获取当前API磁盘缓存出价
     * @return 当前API磁盘缓存出价
     */
    fun getApiCachePrice(adPos: AdPos?): Int {// 判断能否使用API缓存
        // -1 means no usable price; it is returned when persistent API ads are not enabled
        // (enableApiPersistentAd is not 1) or when priceCache is missing or expired.
        if (adPos == null || adPos.behavioralConfig == null || adPos.behavioralConfig.enableApiPersistentAd != 1) {
            return -1
        }
        // Reads the volatile field once, so the null check and the expiry check apply to the same
        // object.
        val priceAndExpireTime = priceCache
        if (priceAndExpireTime != null && priceAndExpireTime.expireTime > System.currentTimeMillis()) {
            return priceAndExpireTime.price
        }
        return -1
    }

    /**
     * 启动检查API缓存是否过期的handler
     */
    fun scheduleExpireCheck(apiSpCache: ApiSpCache?) {
        // Posts only when something is queued and no check is pending, so an already scheduled
        // check is kept; without an argument, the queue head is used.
        if (apiSpCacheModel.apiSplashSpCachePriorityQueue.isNotEmpty() && !modelCacheExpireHandler.hasMessages(ExtraCheckMessageWhatValue)) {
            val cache = apiSpCache ?: apiSpCacheModel.apiSplashSpCachePriorityQueue.peek()
            if (cache != null) {
                val delayTime = cache.expireTime - System.currentTimeMillis()
                // An entry that has already expired posts nothing.
                if (delayTime > 0) {
                    // 如果目前有排队的磁盘缓存，给定时器传递一个可能代表的广告位
                    val adId = cache.apiCacheBoostAdId ?: cache.adPos.adId
                    postExpireCheck(adId, delayTime.toInt())
                }
            }
        }
    }

    /**
     * 移除检查API缓存是否过期的handler
     */
    private fun cancelExpireCheck(reason: String) {
        // Logs only when a pending check was actually removed.
        if (modelCacheExpireHandler.hasMessages(ExtraCheckMessageWhatValue)) {
            modelCacheExpireHandler.removeMessages(ExtraCheckMessageWhatValue)
            AdLogger.log("ApiSpCacheRW由于 $reason 故移除磁盘缓存检查定时任务")
        }
    }

    /**
     * 存一个API磁盘缓存，只保留出价较高的一个
     */
    fun saveCache(adId: String?, mSuccessCodePos: CodePos?, adPos: AdPos?, codePos: CodePos) {
        // Nothing is stored without an ad position or ad material.
        if (adPos == null || codePos.adMaterial == null) return
        AdLogger.log("ApiSpCacheRW存一个API磁盘缓存： $codePos")
        // 每次存储缓存的时候 先检查缓存是否过期
        checkExpiredCache(null, false, false, true)
        // 保存成功出价信息
        if (mSuccessCodePos != null) {
            // Records per ad id the winning price, using bidMaxPrice when it is positive and price
            // otherwise; for example, bidMaxPrice 0 and price 500 records 500.
            successCodePrices[mSuccessCodePos.adId] = if (mSuccessCodePos.bidMaxPrice <= 0) mSuccessCodePos.price else mSuccessCodePos.bidMaxPrice
        }

        val successPrice = when {
            // With no winner given, falls back to the price recorded for adId (or adPos.adId),
            // else 0.
            mSuccessCodePos == null -> successCodePrices[adId ?: adPos.adId] ?: 0
            mSuccessCodePos.bidMaxPrice > 0 -> mSuccessCodePos.bidMaxPrice
            else -> mSuccessCodePos.price
        }

        // 成功出价高于当前最高出价时 记录为回传价
        if (successPrice > codePos.bidMaxPrice) {
            // Mutates codePos before createCache, so the cached entry carries it; for example,
            // successPrice 800 against bidMaxPrice 600 sets 800.
            codePos.biddingReBackPrice = successPrice
        }

        val newCache = createCache(adId, adPos, codePos)

        val cacheQueue = apiSpCacheModel.apiSplashSpCachePriorityQueue
        var replacedCache: ApiSpCache? = null

        // 1. 先把队列中所有的缓存都拿出来，并淘汰价低的
        if (cacheQueue.size > 1) {
            // 保留第一个，其余的淘汰
            replacedCache = cacheQueue.poll()
            // Every remaining entry is cleaned without any price comparison; only the polled head
            // goes on to be compared.
            while (cacheQueue.isNotEmpty()) {
                val cacheToKill = cacheQueue.poll()
                if (cacheToKill != null) {
                    AdLogger.log("ApiSpCacheRW淘汰价低API磁盘缓存：" + cacheToKill.codePos)
                    CacheCleaner.clean(cacheToKill.codePos)
                }
            }
        } else {
            replacedCache = cacheQueue.poll()
        }

        // 2. 将老的缓存和现在保存的这个比较价格，高的准入队列
        var finalCache: ApiSpCache
        var killedCache: ApiSpCache? = null
        // Strictly greater wins, so on equal prices the new entry replaces the old one; for
        // example, old 500 and new 500 keeps the new entry and cleans the old one.
        if (replacedCache != null && replacedCache.price > codePos.price) {
            finalCache = replacedCache
            killedCache = newCache
        } else {
            finalCache = newCache
            killedCache = replacedCache
        }

        // 3. 淘汰价低的那个
        if (killedCache != null) {
            AdLogger.log("ApiSpCacheRW淘汰价低API磁盘缓存：" + killedCache.codePos)
            CacheCleaner.clean(killedCache.codePos)
        }

        // 4. 保存胜出的缓存
        cacheQueue.add(finalCache)
        // The queue now holds exactly this one entry.
        val finalCodePos = finalCache.codePos
        AdLogger.log("ApiSpCacheRW目前的API磁盘缓存是" + System.identityHashCode(finalCodePos) + "--" +finalCodePos)
        // 更新 API磁盘缓存
        AlraToKtUtil.saveApiSpCacheModel()
        // 更新检查缓存是否过期的定时job
        if (codePos === finalCodePos) {
            postExpireCheck(adId ?: adPos.adId, newCache.expireMills)
        }
    }

    /**
     * 发送检测API磁盘缓存过期的任务
     */
    private fun postExpireCheck(baseAdId: String?, delayTime: Int?) {
        // Always cancels first, so at most one check is pending; a null id leaves none pending.
        cancelExpireCheck("存入了新的API磁盘缓存")
        if (baseAdId == null) {
            return
        }
        // A null delay falls back to 1800000 ms.
        val expireTime = delayTime?.toLong() ?: 1800000L
        AdLogger.log("ApiSpCacheRW发送检测API磁盘缓存过期的任务，" + expireTime + " ms后执行")
        val message = Message()
        message.what = ExtraCheckMessageWhatValue
        message.obj = baseAdId
        modelCacheExpireHandler.sendMessageDelayed(message, expireTime)
    }

    /**
     * 使用API磁盘缓存
     */
    fun obtainCachedAdapter(
        baseDispatcherStrategy: BaseDispatcherStrategy,
        adSpot: AdSpot?,
    ): BaseSupplierAdapter? {
        // Only these two strategy types may use the cache; any other gets null without the queue
        // being touched.
        if (baseDispatcherStrategy !is DispatcherStrategy && baseDispatcherStrategy !is MultiDispatcherStrategy) {
            return null
        }
        if (apiSpCacheModel.apiSplashSpCachePriorityQueue.isNotEmpty() && adSpot != null) {
            // Polling consumes the entry before it is validated, so it is used once even if it
            // turns out expired or fails to load; the emptied queue is saved at once.
            val cacheInfo = apiSpCacheModel.apiSplashSpCachePriorityQueue.poll()
            // 获取到缓存后 更新缓存到磁盘
            AlraToKtUtil.saveApiSpCacheModel()
            if (cacheInfo == null) {
                return null
            }
            if (System.currentTimeMillis() >= cacheInfo.expireTime) {
                CacheCleaner.clean(cacheInfo.codePos)
                // Expired entries are reported with code 2.
                AdReportUtil.reportApiCacheUse(2, null, baseDispatcherStrategy.getReportInfo())
                AdLogger.log("ApiSpCacheRW使用磁盘缓存时，发现缓存过期了：" + cacheInfo.codePos)
                return null
            }
            val successAdapter = AdapterFactory.createAdapter(
                false,
                cacheInfo.adPos,
                cacheInfo.codePos,
                FastAdType.SPLASH,
                adSpot
            )
            if (successAdapter?.codePos != null) {
                // Marks the position as coming from the API cache before loadAd is called.
                successAdapter.codePos.isApiCache = 1
            }
            successAdapter?.loadAd(successAdapter.codePos.adId ?: "")
            // The adapter is returned only if isApiCache reads 2 after loadAd; any other value, or
            // a null adapter, is reported with code 2 and yields null.
            if (successAdapter != null && successAdapter.codePos != null && successAdapter.codePos.isApiCache == 2) {
                AdLogger.log("ApiSpCacheRW" + baseDispatcherStrategy.getStrategyName() + " 有磁盘缓存" + successAdapter.codePos + "可以用")
                return successAdapter
            } else {
                AdReportUtil.reportApiCacheUse(2, "使用API缓存时异常", baseDispatcherStrategy.getReportInfo())
                return null
            }
        } else {
            // Reached when the queue is empty or adSpot is null; the timer is cancelled in either
            // case and the miss is reported with code 1.
            cancelExpireCheck("使用API磁盘缓存时，发现无API磁盘缓存")
            AdReportUtil.reportApiCacheUse(1, null, baseDispatcherStrategy.getReportInfo())
            return null
        }
    }
}
