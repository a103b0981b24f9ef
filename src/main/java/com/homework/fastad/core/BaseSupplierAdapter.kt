/*
 * Base for one ad network's code-position adapter: it drives loading, material checking, showing
 * and event dispatch, and reports each outcome to an AdListener. loadAd runs doLoad on a
 * background thread, which resets adStatus and calls the subclass's onLoad. The subclass then
 * either calls checkMaterial, whose passing result posts notifyLoadSuccess on the main thread, or
 * reportError, which posts dispatchError there after 10 ms. show runs doShow in the background,
 * which marks the adapter shown and calls afterShow. Click, expose and close go through background
 * dispatchers to the same listener, and every error destroys the adapter before the listener is
 * notified.
 */
package com.homework.fastad.core

import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.CheckMaterialModel
import com.homework.fastad.model.CodePos
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.strategy.MaterialCheckStrategy
import com.homework.fastad.util.AdError2
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AdThreadUtils
import com.homework.fastad.util.ResultCallback
import com.homework.fastad.util.AdCallback
import bidding.BiddingResult
import java.lang.ref.SoftReference
import com.homework.fastad.core.MainThreadHolder
import org.json.JSONException

/**
 * activityRef is replaced by doShow with the activity passed to show; listener can be swapped or
 * cleared at any time, and the dispatchers drop events while it is null.
 */
abstract class BaseSupplierAdapter(
    private var activityRef: SoftReference<Activity?>?,
    private var listener: AdListener?,
    protected val adPos: AdPos,
    var codePos: CodePos
) : AdSupplier {
    /**
     * Shared by load success and load failure: whichever of notifyLoadSuccess or the unshown
     * branch of dispatchError runs first sets it, and the other then returns without notifying.
     */
    private var loadErrorNotified = false
    /**
     * Lets onShowError reach the listener at most once after the ad has been shown.
     */
    private var showErrorNotified = false
    /**
     * Set only through updateConfig and read back by getAdConfig; autoPlayLimited reads
     * adPos.config instead.
     */
    private var adConfig: AdPos.AdPosBaseConfig? = null

    /**
     * 素材自动播放是否受限
     */
    private val autoPlayLimited by lazy {
        // Computed once on first use, so in mode 2 the network type at that moment is kept: on
        // mobile data the result is true and stays true after a switch to Wi-Fi. The comparison
        // ignores case, and a null config gives false.
        adPos.config?.let { config ->
            when (config.videoPlaybackMode) {
                1 -> {
                    true
                }

                2 -> {
                    //仅wifi下自动播放
                    !"WIFI".equals(AdThreadUtils.getNetworkType(), true)
                }

                else -> {
                    false
                }
            }
        } ?: false
    }

    /** The position plays videos on Wi-Fi only (video playback mode 2). */
    fun isVideoOnlyWifi(): Boolean = adPos.config?.videoPlaybackMode == 2

    /**
     * 是否已展示
     */
    @JvmField
    var shown = false

    /**
     * 标识广告是否就绪
     */
    @Volatile
    var ready = false

    /**
     * 是否已经销毁
     */
    private var destroyed = false

    @JvmField
    var pendingShow = false

    /**
     * 广告展示时间
     */
    var showTime: Long = 0
        private set

    /**
     * Built from the runtime subclass name, so log lines name the concrete adapter.
     */
    private var logTag = "[" + this.javaClass.simpleName + "] "

    fun setListener(listener: AdListener?) {
        this.listener = listener
    }

    fun getListener(): AdListener? {
        return listener
    }

    fun clearListener() {
        listener = null
    }

    fun checkMaterial(sign: String?, materialCheckCallback: Runnable?) {
        checkMaterialInternal(sign, "", materialCheckCallback)
    }

    fun checkMaterial2(
        sign: String? = "",
        ideaIds: String? = "",
        materialCheckCallback: Runnable? = null
    ) {
        checkMaterialInternal(sign, ideaIds, materialCheckCallback)
    }

    fun checkMaterialInternal(
        sign: String?,
        ideaIds: String?,
        materialCheckCallback: Runnable?
    ) {
        // The check result goes to onMaterialChecked, which either completes the load or reports a
        // failure.
        MaterialCheckStrategy.check(codePos, sign, ideaIds) { data ->
            Companion.onMaterialChecked(
                this@BaseSupplierAdapter,
                materialCheckCallback,
                data
            )
        }
    }

    /**
     * Repeat calls, including the one made on every dispatchError, return before onDestroy. An
     * exception from onDestroy is logged and swallowed, and destroyed stays true.
     */
    override fun destroy() {
        try {
            if (destroyed) {
                return
            }
            destroyed = true
            AdLogger.info("摧毁Adapter：$this")
            onDestroy()
        } catch (e: Throwable) {
            AdLogger.error("摧毁Adapter 发生异常：" + e.message)
            e.printStackTrace()
        }
    }

    fun isReady(): Boolean = ready

    /** Client bidding (a code position of action 4): the network's token for the server's auction. */
    open fun requestBidding(codePos: CodePos, callback: AdCallback) = callback.onToken("")

    /** The loaded ad's price, for client bidding. */
    open fun getEcpm(): Int = codePos.price

    /** Tells the network how the bidding round ended. */
    open fun reportBiddingResult(result: BiddingResult) {}

    fun isDestroyed(): Boolean {
        return destroyed
    }

    /**
     * Null when no activity was given or the soft reference has been cleared.
     */
    val activity: Activity?
        get() = activityRef?.get()

    private fun doLoad() {
        try {
            // adStatus goes to 0 here, 1 on load success and 2 on a reported error; an exception
            // from onLoad becomes error 9902 through reportError.
            codePos.adStatus = 0
            onLoad()
        } catch (e: Throwable) {
            e.printStackTrace()
            AdLogger.debug("请求代码位 发生异常：" + this + "异常：" + e.message)
            reportError(AdError2.create("9902", "BaseSupplierAdapter load Throwable"))
        }
    }

    /**
     * 回调
     */
    fun scheduleLoad() {
        try {
            // Posted so the listener's onLoadSuccess runs on the main thread; if posting throws,
            // the load fails with 9902.
            MainThreadHolder.getHandler().post {
                notifyLoadSuccess(
                    this@BaseSupplierAdapter
                )
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            reportError(AdError2.create("9902"))
        }
    }

    /**
     * 业务层自定义加载 广告 逻辑
     */
    abstract fun onLoad()

    /**
     * Swaps the code position the adapter reports with; later listener calls and toString use the
     * new one.
     */
    fun updateConfig(codePos: CodePos, config: AdPos.AdPosBaseConfig?) {
        this.codePos = codePos
        adConfig = config
    }

    /**
     * 业务层自定义销毁逻辑
     */
    abstract fun onDestroy()

    override fun show(activity: Activity?) {
        // doShow runs off the main thread, so afterShow implementations are called from a
        // background thread.
        AdThreadUtils.runOnBackground {
            doShow(
                activity,
                this@BaseSupplierAdapter
            )
        }
    }

    /**
     * 触发点击
     */
    fun handleClick(clickExtraInfo: ClickExtraInfo = ClickExtraInfo()) {
        AdLogger.debug(logTag + "触发点击：" + this)
        // Dispatched in the background; with no listener set, the click is dropped.
        AdThreadUtils.runOnBackground {
            dispatchClick(
                this@BaseSupplierAdapter, clickExtraInfo
            )
        }
    }

    /**
     * 触发曝光
     */
    fun exposeAd() {
        AdLogger.debug(logTag + "触发曝光：" + this)
        // Same background path as clicks; expose and close are also dropped while no listener is
        // set.
        AdThreadUtils.runOnBackground { dispatchExpose(this@BaseSupplierAdapter) }
    }

    /**
     * 触发关闭
     */
    fun closeAd() {
        AdLogger.debug(logTag + "触发关闭：" + this)
        AdThreadUtils.runOnBackground { dispatchClose(this@BaseSupplierAdapter) }
    }

    /**
     * 上报错误
     */
    fun reportError(error: AdError2?) {
        if (error != null) {
            AdLogger.info(logTag + "代码位失败：" + this + "E:" + error)
        } else {
            AdLogger.info(logTag + "代码位失败：" + this)
        }
        // The delayed post means destroy and the error callback run on the main thread after the
        // caller has returned, not inside it.
        MainThreadHolder.getHandler().postDelayed(
            { dispatchError(this, error) },
            10L
        )
    }

    fun reportErrorCode(errCode: String, errMsg: String?) {
        reportError(AdError2.create(errCode, errMsg))
    }

    fun reportCheckFailure(errCode: Int, errMsg: String?) {
        // The integer code becomes its decimal string, so a check status of 3 is reported as code
        // "3".
        reportErrorCode("" + errCode, errMsg)
    }

    /**
     * 是否素材自动播放受限
     */
    fun isAutoPlayLimited(): Boolean {
        return autoPlayLimited
    }

    /**
     * The default completes at once with an empty result; subclasses override it to prepare
     * material before calling back.
     */
    open fun prepareMaterial(codePos: CodePos, callback: ResultCallback<String?>) {
        callback.onResult("")
    }

    fun getAdConfig(): AdPos.AdPosBaseConfig? {
        return adConfig
    }

    /**
     * 业务层自定义展示后逻辑
     */
    @Throws(JSONException::class)
    abstract fun afterShow()

    override fun loadAd(adPosId: String) {
        AdThreadUtils.runOnBackground { doLoad() }
    }

    override fun toString(): String {
        return this.javaClass.simpleName + "@" + Integer.toHexString(
            this.hashCode()
        ) + ":" + codePos
    }

    companion object {
        /**
         * 触发的广告展示流程
         */
        @JvmStatic
        fun doShow(
            activity: Activity?,
            adapter: BaseSupplierAdapter
        ) {
            try {
                // This failure happens before shown is set, so it reaches the unshown branch of
                // dispatchError, which stays silent if the load already succeeded.
                if (AdThreadUtils.isActivityDestroyed(activity)) {
                    AdLogger.warn(adapter.logTag + "调用show方法开始 展示广告 失败：页面被销毁：" + adapter)
                    adapter.reportError(AdError2.create("9903", "show Ad but Activity is destroy"))
                    return
                }
                // A later show call after shown is set returns here without touching the activity
                // or showTime.
                if (adapter.shown) {
                    return
                }
                adapter.activityRef = SoftReference(activity)
                AdLogger.debug(adapter.logTag + "调用show方法展示广告: " + adapter)
                // shown is set before afterShow, so an exception from afterShow is caught below
                // and reported through onShowError rather than onLoadError.
                adapter.showTime = SystemClock.elapsedRealtime()
                adapter.shown = true
                adapter.afterShow()
            } catch (e: Exception) {
                adapter.reportError(AdError2.create("9903", "BaseSupplierAdapter show Throwable"))
            }
        }

        @JvmStatic
        fun notifyLoadSuccess(adapter: BaseSupplierAdapter) {
            if (adapter.loadErrorNotified) {
                return
            }
            // Setting this flag first means a later reportError on an unshown ad produces no
            // onLoadError.
            adapter.loadErrorNotified = true
            if (adapter.codePos.action == 4) {
                // A client-bidding position bids the network's real-time price; a failing
                // getEcpm keeps the price the position already has.
                adapter.codePos.price = runCatching { adapter.getEcpm() }.getOrDefault(adapter.codePos.price)
            }
            adapter.codePos.adStatus = 1
            // A loaded ad is ready to show, also from the flow cache (CacheFlowManager takes only ready ads).
            adapter.ready = true
            // adStatus and ready are updated even without a listener; only the callback is
            // skipped.
            val baseListener = adapter.listener
            if (baseListener == null) {
                AdLogger.error(adapter.logTag + "baseListener is null")
                return
            }
            baseListener.onLoadSuccess(adapter.codePos)
        }

        @JvmStatic
        private fun dispatchClick(
            adapter: BaseSupplierAdapter,
            clickExtraInfo: ClickExtraInfo
        ) {
            val listener: AdListener = adapter.listener ?: return
            listener.onClick(adapter.codePos, clickExtraInfo)
        }

        @JvmStatic
        private fun dispatchExpose(adapter: BaseSupplierAdapter) {
            val listener: AdListener = adapter.listener ?: return
            listener.onExpose(adapter.codePos)
        }

        @JvmStatic
        private fun dispatchClose(adapter: BaseSupplierAdapter) {
            adapter.listener?.onClose(adapter.codePos)
        }

        @JvmStatic
        private fun dispatchError(
            adapter: BaseSupplierAdapter,
            error: AdError2?
        ) {
            //释放SDK
            adapter.destroy()
            // The shown flag picks the callback: after doShow it is onShowError, guarded by
            // showErrorNotified; before it, onLoadError, guarded by the flag shared with load
            // success. adStatus becomes 2 only on the first report in each branch, while destroy
            // above runs on every call.
            if (adapter.shown) {
                if (adapter.showErrorNotified) {
                    return
                }
                adapter.showErrorNotified = true
                adapter.codePos.adStatus = 2
                val listener = adapter.listener ?: return
                listener.onShowError(error, adapter.codePos)
            } else {
                if (adapter.loadErrorNotified) {
                    return
                }
                adapter.loadErrorNotified = true
                adapter.codePos.adStatus = 2
                val listener = adapter.listener ?: return
                listener.onLoadError(error, adapter.codePos)
            }
        }


        @JvmStatic
        private fun onMaterialChecked(
            adapter: BaseSupplierAdapter,
            materialCheckCallback: Runnable?,
            data: CheckMaterialModel?
        ) {
            // A null result fails with code 0; checkStatus 1 is the only passing value, and any
            // other status is reported as its own error code.
            if (data == null) {
                adapter.reportCheckFailure(0, "素材审核Callback data is null")
                return
            }
            when (data.checkStatus) {
                1 -> {
                    // Material id and content are written into codePos before the callback runs,
                    // so the callback sees them; an empty materialInfo keeps the existing content.
                    adapter.codePos.materialsId = data.materialId
                    if (!TextUtils.isEmpty(data.materialInfo)) {
                        adapter.codePos.materialContent = data.materialInfo
                    }
                    materialCheckCallback?.run()
                    // Load success is posted only after the callback has returned.
                    adapter.scheduleLoad()
                }

                else -> {
                    adapter.reportCheckFailure(
                        data.checkStatus,
                        "素材审核未通过：" + data.checkReason
                    )
                    // 广告审核未通过
                }
            }
        }
    }
}
