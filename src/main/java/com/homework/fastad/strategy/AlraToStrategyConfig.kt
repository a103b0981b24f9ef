/*
 * Holds the ad strategy config as a single shared instance, indexes its ad positions and ad
 * networks into maps for lookups, and keeps it in step between local preferences and the server.
 * At startup loadLocalConfig reads the stored config on an IO coroutine, rebuilds the maps,
 * releases notMainConfigLatch, merges the separately stored non-cold-splash positions (releasing
 * mainConfigLatch) and then calls fetchConfig. A fetched config replaces model, rebuilds the maps,
 * releases mainConfigLatch and is persisted by splitAndSaveAdList, which stores cold-splash
 * positions with the main config and the rest under a second key. waitAdPosConfig lets callers
 * wait on both latches before reading a position.
 */
package com.homework.fastad.strategy

import adcache.AdCacheManager
import adcache.SplashApiCache
import adcontrol.AdPosFrequencyStore
import adcontrol.SplashGuard
import android.os.SystemClock
import android.text.TextUtils
import debug.AppDebug
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.homework.fastad.FastAdType
import com.homework.fastad.cache.PriceAndExpireTime
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.AdStrategyModel
import com.homework.fastad.model.local.AdFreeInfoModel
import com.homework.fastad.model.local.AdPosFrequencyModel
import com.homework.fastad.model.local.AdRewardFailedInfoModel
import com.homework.fastad.model.local.AdRewardNoviceBenefitsInfoModel
import com.homework.fastad.splash.FastSplashSpot
import com.homework.fastad.util.AdConfigCallback
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.ConfigTracker
import com.homework.fastad.util.AlraToLaterPreference
import com.homework.fastad.util.AlraToPreference
import com.homework.fastad.util.Logger
import common.PreferenceUtils
import util.StringUtils
import dispatcher.ClickDispatcher
import com.dradenor.gson.GsonUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private; the single instance comes from obtainInstance.
 */
class AlraToStrategyConfig private constructor() {

    /**
     * Current strategy config; null until a stored or fetched config is set, and replaced whole on
     * each successful fetch.
     */
    @Volatile
    private var model: AdStrategyModel? = null


    fun getLandingPageConfig(): AdStrategyModel.LandingPageConfig? = model?.landingPageConfig


    /**
     * Defaults to 1 when there is no model or no permission block.
     */
    @Synchronized
    fun getEnableDiao(): Int = model?.permission?.enableDiao ?: 1

    fun getLoadMode(): Int = loadMode


    @Synchronized
    fun getModel(): AdStrategyModel? = model



    /**
     * Only FLOW ads can use the flow cache, so other types return false without a lookup; a
     * missing position or a cacheEnable other than 1 also gives false.
     */
    fun isFlowCacheEnabled(adPosId: String, adType: FastAdType): Boolean {
        if(adType != FastAdType.FLOW) return false
        return getAdPos(adPosId)?.cacheEnable == 1
    }

    @Synchronized
    fun isFeedBackSdkEnabled() = model?.feedBackConfig?.sdkEnable == 1


    /**
     * True only when every level of the chain is present and enable is 1.
     */
    fun isDynamicWaterfallEnabled(adPosId: String): Boolean {
        return getAdPos(adPosId)?.waterfallConfig?.dynamicWaterfallConfig?.enable == 1
    }


    /**
     * Listeners waiting on the in-flight fetch; null listeners are accepted and skipped when
     * notified, and the list is emptied after each notify.
     */
    private val callbacks = CopyOnWriteArrayList<NetCallback?>()
    /**
     * Set while a request is in flight so overlapping fetchConfig calls only queue their listener;
     * reset in notifyCallbacks.
     */
    @Volatile
    private var fetching = false

    /**
     * Ad positions by adId, rebuilt by refreshMaps and extended by loadNoColdSplashAdPosList;
     * getAdPos hands out clones of these entries.
     */
    private val adPosMap = ConcurrentHashMap<String, AdPos>()
    /**
     * Ad networks by adnId, rebuilt from model.adnList in refreshMaps.
     */
    private val adnMap = ConcurrentHashMap<String, AdStrategyModel.AdnModel>()

    // Released once the no-cold-splash ad positions are loaded or a fresh config has been applied
    private var mainConfigLatch = CountDownLatch(1)


    /**
     * Read from FAST_AD_SHIELD_SHAKE during the local load, or set by setLoadMode.
     */
    @Volatile
    private var loadMode = 0
    /**
     * Loaded from AD_Compliance_LIMIT; isConfigReady also requires a model.
     */
    @Volatile
    private var configReady = false


    /**
     * Read from preferences on first access only; the same object is then returned for the life of
     * the instance.
     */
    private val rewardFailedInfoLazy: Lazy<AdRewardFailedInfoModel> = lazy {
        PreferenceUtils.getObject(
            AlraToLaterPreference.AD_REWARD_FAILED_INFO,
            AdRewardFailedInfoModel::class.java
        )
    }


    private val noviceBenefitsLazy: Lazy<AdRewardNoviceBenefitsInfoModel> = lazy {
        PreferenceUtils.getObject(
            AlraToLaterPreference.AD_REWARD_NOVICE_BENEFITS_INFO,
            AdRewardNoviceBenefitsInfoModel::class.java
        )
    }

    companion object {
        @Volatile
        private var instance: AlraToStrategyConfig? = null
        /**
         * Double-checked locking: the volatile field lets the unlocked check see a fully built
         * instance, and the second check inside the lock stops two threads from creating two
         * instances.
         */
        @JvmStatic
        fun obtainInstance(): AlraToStrategyConfig {
            if (instance == null) {
                synchronized(AlraToStrategyConfig::class.java) {
                    if (instance == null) {
                        instance = AlraToStrategyConfig()
                    }
                }
            }

            return instance!!
        }
    }

    /**
     * Returns the id paired with adPosId and the replenish time, defaulting to 15 when unset. With
     * map "A" -> ["A","B"], adPosId "A" gives ("B", 15); ["C","C"] gives "C"; ["B","C"] for "A"
     * gives "B". Returns null when boost is done, the guard blocks, the replenish time is 0, there
     * is no entry, or the entry does not hold exactly two ids.
     */
    fun getSplashAdIdPair(adPosId: String,fastSplashSpot: FastSplashSpot): Pair<String, Int>? {
        if(fastSplashSpot.boostDone) return null
        if(SplashGuard.isBlocked()) return null
        // A configured 0 turns the pairing off; a missing model or field falls through and uses
        // the default below.
        if(model?.config?.splashShowReplenishTime==0) return null
        val cold = model?.config?.splashShowReplenishTime ?: 15
        val map = model?.splashShowAdIdMap
        if (map.isNullOrEmpty()) return null
        if (!map.containsKey(adPosId))
            return null
        val target = map[adPosId] ?: return null
        if (target.size != 2) return null
        val selected = if (target.get(0) == target.get(1)) {
            target.get(1)
        } else {
            if (target.get(0) == adPosId) target.get(1) else target.get(0)
        }
        return selected to cold
    }

    /**
     * Answers every queued listener with either the error or the config, never both. It then
     * empties the queue and clears fetching so the next fetchConfig sends a new request.
     */
    fun notifyCallbacks(copy: AdStrategyModel?, error: NetError?) {
        if (AppDebug.isDebug()) Logger.debug("回调数量${callbacks.size}")
        callbacks.forEach {
            if (AppDebug.isDebug()) Logger.debug("回调 getConfig callBack")
            if (error != null) {
                it?.onError(error)
            } else it?.onResponse(copy)
        }
        callbacks.clear()
        fetching = false
    }

    @Synchronized
    fun getEnableAdInteract(): Int {
        return model?.config?.enableAdInteract ?: 0
    }

    fun getRewardFailedInfo(): AdRewardFailedInfoModel {
        return rewardFailedInfoLazy.value
    }

    /**
     * Returns a clone so callers can change the position without altering the shared map entry; an
     * empty id or a failing clone gives null.
     */
    fun getAdPos(adPosId: String?): AdPos? {
        if (TextUtils.isEmpty(adPosId)) return null
        return try {
            adPosMap[adPosId!!]?.clone()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getRewardNoviceBenefitsInfo(): AdRewardNoviceBenefitsInfoModel {
        return noviceBenefitsLazy.value
    }

    /**
     * Every call queues its listener, but only a call made while fetching is false sends a
     * request. The current version is sent so the server can answer 1203 when it is unchanged. A
     * null result, a 1203 answer and any other error all end in notifyCallbacks.
     */
    fun fetchConfig(model: Int, listener: NetCallback?) {
        callbacks.add(listener)
        if (fetching) return
        fetching = true
        val loadStart = SystemClock.elapsedRealtime()
        val request = AdStrategyModel.ConfigRequest.create(model, getVersion())
        Net.request(AppDebug.getContext(), request, object : Net.SuccessListener<AdStrategyModel>() {
            override fun onResponse(result: AdStrategyModel?) {
                result?.let {
                    handleConfigResult(it, loadStart, true)
                } ?: notifyCallbacks(null, null)
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError?) {
                // 1203: the server reports the current config version is still valid
                if (error?.errorCode?.code == 1203) {
                    if (AppDebug.isDebug()) Logger.info("getConfig版本校验 未过期")
                    // Keeps the current model, which is passed to the listeners without being
                    // saved again.
                    handleConfigResult(getModel(), loadStart, false)
                } else {
                    val loadEnd = SystemClock.elapsedRealtime()
                    // Status 2 marks a failed fetch in the log, against 1 in handleConfigResult.
                    AdLogger.logConfigFetch(
                        getVersion().toString(),
                        loadEnd - loadStart,
                        2,
                        error.toString()
                    )
                    notifyCallbacks(null, error)
                }
            }
        })
    }

    @Synchronized
    fun getCacheDuration(adnId: String): Int {
        // -1 for an empty id, an unknown network or a missing cacheDuration.
        if (StringUtils.isEmpty(adnId)) return -1
        val adn = adnMap[adnId]
        return adn?.cacheDuration ?: -1
    }

    @Synchronized
    fun getAccountId(adnId: String): String {
        if (StringUtils.isEmpty(adnId)) return ""
        val adn = adnMap[adnId]
        return adn?.accountId ?: ""
    }

    @Synchronized
    fun getCompliance(): AdStrategyModel.Compliance? {
        return model?.config?.compliance
    }

    /**
     * False while no model is loaded, even if the stored flag is true.
     */
    @Synchronized
    fun isConfigReady(): Boolean {
        if(model==null) return false
        return configReady
    }

    /**
     * Logs the fetch as successful. When save is true it replaces the model and rebuilds the maps,
     * which releases mainConfigLatch, then persists on an IO coroutine so the caller is not
     * blocked by storage; runCatching swallows failures while saving. When save is false the model
     * is left untouched and listeners get result as given.
     */
    fun handleConfigResult(result: AdStrategyModel?, loadStart: Long, save: Boolean) {
        val loadEnd = SystemClock.elapsedRealtime()
        AdLogger.logConfigFetch(
            getVersion().toString(),
            loadEnd - loadStart,
            1,
            ""
        )
        if (save) {
            model = result
            refreshMaps(true)
            GlobalScope.launch(Dispatchers.IO) {
                ConfigTracker.track()
                runCatching {
                    splitAndSaveAdList(result)
                }
            }
        }
        notifyCallbacks(result, null)
    }

    /**
     * Runs entirely on an IO coroutine and returns at once. The stored config is set and mapped
     * before notMainConfigLatch is released, the split-off positions are merged next, and only
     * then is the server fetch started.
     */
    fun loadLocalConfig() {
        if (AppDebug.isDebug()) Logger.debug("AlraToStrategyConfig 开始拉取本地配置：")
        val start = SystemClock.elapsedRealtime()
        GlobalScope.launch(Dispatchers.IO){
            try {
                setModel(PreferenceUtils.getObject(AlraToPreference.AD_STRATEGY_CONFIG, AdStrategyModel::class.java))
                val afterLocalConfig = SystemClock.elapsedRealtime()
                if (AppDebug.isDebug()) Logger.debug("AlraToStrategyConfig PreferenceUtils.getObject AD_STRATEGY_CONFIG 耗时:${afterLocalConfig - start}ms")
                configReady = PreferenceUtils.getBoolean(AlraToPreference.AD_Compliance_LIMIT)
                loadMode = PreferenceUtils.getInt(AlraToPreference.FAST_AD_SHIELD_SHAKE)
                AdPosFrequencyStore.frequencyModel = PreferenceUtils.getObject(
                    AlraToPreference.AD_FREQUENCY_CONTROL,
                    AdPosFrequencyModel::class.java
                )

                // The stored frequency model is kept, but these four fields are cleared so they do
                // not carry over from storage.
                AdPosFrequencyStore.frequencyModel?.allExposedFrequency = null
                AdPosFrequencyStore.frequencyModel?.allClickFrequency = null
                AdPosFrequencyStore.frequencyModel?.sdkCrtCommonFrequencyMap = null
                AdPosFrequencyStore.frequencyModel?.reallocateMap = null
                SplashApiCache.saveBaseInfo(PreferenceUtils.getObject(AlraToPreference.SPLASH_API_SP_CACHE_BASE_INFO,PriceAndExpireTime::class.java))
                // Called without isMain, so mainConfigLatch stays held until the non-cold-splash
                // positions are merged or a fetched config arrives.
                refreshMaps()
                if (AppDebug.isDebug()) Logger.debug("AlraToStrategyConfig 拉完本地配置：")
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // In finally so waiters are released even when reading storage throws.
                notMainConfigLatch.countDown()
                AdLogger.logLocalConfigLoaded(getVersion().toString(),SystemClock.elapsedRealtime() - start)
            }
            if (AppDebug.isDebug()) Logger.debug("AlraToStrategyConfig 开始拉取服务端配置")
            try {
                val adFreeInfo =
                    PreferenceUtils.getObject(AlraToLaterPreference.AD_FREE_INFO, AdFreeInfoModel::class.java)
                ClickDispatcher.updateFreeInfo(adFreeInfo)
                SplashApiCache.clearExpired()
                PreferenceUtils.remove(AlraToPreference.GROMORE_CODE_POS_PRICE_MAP)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try{
                preloadNoSplashAd()
            }catch (e: Exception) {
                e.printStackTrace()
            }
            // Passes no listener; the fetched result reaches the model through handleConfigResult.
            fetchConfig(1, null)
        }
    }

    /**
     * 0 when no config is loaded; this value is sent with each request.
     */
    @Synchronized
    fun getVersion(): Int {
        return model?.version ?: 0
    }

    @Synchronized
    fun getEnableReadVersion(): Int {
        return  model?.permission?.enableReadVersion ?: 1
    }

    @Synchronized
    fun getCsjIp(): Int {
        return model?.permission?.csjIp ?: 1
    }

    /**
     * Returns a new copy of the list, or null when the feedback config or list is missing.
     */
    @Synchronized
    fun getFeedBacks(isGeneral:Boolean): MutableList<String>? {
        return if (isGeneral) model?.feedBackConfig?.generalFeedBacks?.toMutableList()
        else model?.feedBackConfig?.reportFeedBacks?.toMutableList()
    }

    fun getFlowExpressCacheConfig(): AdStrategyModel.FlowExpressCacheConfig? {
        return model?.config?.cacheConfig?.flowExpressCacheConfig
    }

    /**
     * Skips when mainConfigLatch is already released, which happens once refreshMaps(true) has
     * applied a fetched config; merging the stored list then would overwrite fresh positions with
     * stored ones. The latch is released in finally even if loading fails.
     */
    fun preloadNoSplashAd() {
        if (mainConfigLatch.count == 0L) return
        try {
            val start = SystemClock.elapsedRealtime()
            loadNoColdSplashAdPosList()
            if (AppDebug.isDebug()) Logger.debug("AlraToStrategyConfig preloadNoSplashAdPosList 耗时:${SystemClock.elapsedRealtime() - start}ms")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            mainConfigLatch.countDown()
        }
    }

    @Synchronized
    fun getPreVideoImage(): Int {
        return model?.preVideoImage ?: 0
    }

    /**
     * Merges the positions stored under NO_COLD_SPLASH_AD_POS_LIST into the model. Entries from
     * model.adList go in first, then stored ones replace any with the same adId, so model [A, B]
     * plus stored [B', C] gives [A, B', C]. Only the stored entries are put into adPosMap, since
     * refreshMaps already mapped the model's own. Entries without adId are skipped.
     */
    fun loadNoColdSplashAdPosList() {
        try {
            val json = PreferenceUtils.getString(AlraToPreference.NO_COLD_SPLASH_AD_POS_LIST)
            if (json.isNullOrEmpty()) return
            val array = GsonUtils.getGson().fromJson(json, Array<AdPos>::class.java)?.toList() ?: emptyList()
            if (array.isEmpty()) return
            val referenceList = mutableMapOf<String, AdPos>()
            model?.adList?.forEach {
                val adId = it?.adId ?: return@forEach
                referenceList[adId] = it
            }
            array.forEach {
                val adId = it.adId ?: return@forEach
                referenceList[adId] = it
                adPosMap[adId] = it

            }
            model?.adList = referenceList.values.toMutableList()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }catch (e: IncompatibleClassChangeError) {
            e.printStackTrace()
        }
    }

    @Synchronized
    fun setModel(model: AdStrategyModel?) {
        this.model = model
    }

    fun setConfigReady(configReady: Boolean) {
        this.configReady = configReady
    }

    /**
     * Stores the config in two parts: AD_STRATEGY_CONFIG gets the config with adList cut to
     * positions whose coldSplash is 1, and NO_COLD_SPLASH_AD_POS_LIST gets the rest.
     * loadLocalConfig reads the first part before releasing notMainConfigLatch and merges the
     * second afterwards. With no positions, or no cold-splash ones, the whole config is stored and
     * the second key removed so an old list is not merged on the next start. A null config stores
     * nothing.
     */
    fun splitAndSaveAdList(config: AdStrategyModel?) {
        val originConfig = config ?: return
        val originList = originConfig.adList
        if (originList == null || originList.isEmpty()) {
            PreferenceUtils.putObject(AlraToPreference.AD_STRATEGY_CONFIG, originConfig)
            PreferenceUtils.remove(AlraToPreference.NO_COLD_SPLASH_AD_POS_LIST)
            return
        }
        val splashColdAdList = originList.filter { it?.config?.coldSplash == 1 }
        if (splashColdAdList.isEmpty()) {
            PreferenceUtils.putObject(AlraToPreference.AD_STRATEGY_CONFIG, config)
            PreferenceUtils.remove(AlraToPreference.NO_COLD_SPLASH_AD_POS_LIST)
            return
        }
        try {
            // Uses AdPos equality, so any position equal to a cold-splash one is left out of the
            // second list.
            val positionIdList = originList.filter { !splashColdAdList.contains(it) }
            val configJsonObject = GsonUtils.getGson().toJsonTree(originConfig).asJsonObject

            // Replaces only adList in the serialized tree, so every other field is stored as in
            // the config.
            configJsonObject.add("adList", GsonUtils.getGson().toJsonTree(splashColdAdList))
            PreferenceUtils.putString(AlraToPreference.AD_STRATEGY_CONFIG, configJsonObject.toString())
            PreferenceUtils.putObject(AlraToPreference.NO_COLD_SPLASH_AD_POS_LIST, positionIdList)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // On failure, falls back to storing the full config and removing the split list.
            if (AppDebug.isDebug()) Logger.error("SplitStrategyConfig Error， 降级存储全数据")
            PreferenceUtils.putObject(AlraToPreference.AD_STRATEGY_CONFIG, config)
            PreferenceUtils.remove(AlraToPreference.NO_COLD_SPLASH_AD_POS_LIST)
        }
    }

    fun setLoadMode(loadMode: Int) {
        this.loadMode = loadMode
    }

    /**
     * Rebuilds both maps from the current model, skipping null positions and positions without
     * adId; a later duplicate adId replaces an earlier one. Also resets AdCacheManager, and with
     * isMain true releases mainConfigLatch.
     */
    @Synchronized
    fun refreshMaps(isMain: Boolean = false) {
        adPosMap.clear()
        model?.adList?.forEach {
            val adId = it?.adId ?: return@forEach
            adPosMap[adId] = it
        }
        adnMap.clear()
        model?.adnList?.forEach { adnMap[it.adnId] = it }
        AdCacheManager.reset()
        if (isMain) mainConfigLatch.countDown()
    }


    // Released once the locally stored config has been read
    private var notMainConfigLatch = CountDownLatch(1)
    /**
     * Calls callback.onReady at once when the stored config is loaded and has this position, or
     * when both latches are released. Otherwise it waits on an IO thread up to 1500 ms for the
     * local load and, if the position is still missing, up to 1500 ms more for the main config,
     * about 3 s at most. onReady runs in finally whether the waits succeed, time out or throw, and
     * exceptions from the callback are swallowed.
     */
    fun waitAdPosConfig(adPosId: String, callback: AdConfigCallback) {
        if (notMainConfigLatch.count == 0L && adPosMap.containsKey(adPosId)) {
            if (AppDebug.isDebug()) Logger.debug("已经拿到了Config了")
            runCatching { callback.onReady() }
            return
        }
        if (notMainConfigLatch.count == 0L && mainConfigLatch.count == 0L) {
            if (AppDebug.isDebug()) Logger.debug("已经拿到了Config了")
            runCatching { callback.onReady() }
            return
        }
        GlobalScope.launch(Dispatchers.Default) {
            try {
                withContext(Dispatchers.IO) {
                    if(notMainConfigLatch.count!=0L){
                        val flag1 = notMainConfigLatch.await(1500L, TimeUnit.MILLISECONDS)
                        if (!flag1 && AppDebug.isDebug()) Logger.warn("拿Config Main超时了")
                    }
                    // Checked again after the first wait because the local load may have mapped
                    // the position by then.
                    if (!adPosMap.containsKey(adPosId) && mainConfigLatch.count!=0L) {
                        val flag2 = mainConfigLatch.await(1500L, TimeUnit.MILLISECONDS)
                        if (!flag2 && AppDebug.isDebug()) Logger.warn("拿Config notMain超时了")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                runCatching { callback.onReady() }
            }
        }
    }


}
