package com.homework.alrato.core

import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import com.homework.alrato.model.AdPos
import com.homework.alrato.model.CheckMaterialModel
import com.homework.alrato.model.CodePos
import com.homework.alrato.strategy.MaterialStrategy
import com.homework.alrato.util.AdCallback
import com.homework.alrato.util.AdTrackLog
import com.homework.alrato.util.Logger
import threads.ThreadUtils
import debug.AppDebug
import adevent.BiddingResult
import adevent.ClickExtraInfo
import org.json.JSONException
import java.lang.ref.SoftReference

internal abstract class AdAdapter(
    internal var activityRef: SoftReference<Activity>?,
    internal var listener: AdHolder?,
    val adPos: AdPos,
    protected var codePos: CodePos
) : AdSupplier {

    /**
     * Worked out once on first read, so a later network change does not update the value.
     */
    private val wifiVideoOnly: Lazy<Boolean> = lazy { AdAdapter.shouldPlayVideoOnWifi(this) }

    abstract fun doLoad()

    abstract fun doDestroy()

    @Throws(JSONException::class)
    abstract fun doShow()

    @Volatile
    private var bidWon = false

    protected var config: AdPos.AdPosBaseConfig? = null
        private set

    private var shown = false

    @Volatile
    private var biddingReported = false
    private var closeReported = false
    protected var destroyed = false
    private var exposureReported = false
    protected var loaded = false
    protected var logTag: String = "[" + this::class.java.simpleName + "] "

    var showTime: Long = 0
        private set

    protected val activity: Activity?
        get() = activityRef?.get()

    internal var isBidWon: Boolean
        get() = bidWon
        set(value) {
            bidWon = value
        }

    internal val isDestroyed: Boolean
        get() = destroyed

    internal val isWifiVideoOnly: Boolean
        get() = wifiVideoOnly.value

    open protected fun getPrice(): Int = codePos.price

    override fun destroy() {
        try {
            if (destroyed) return
            // The flag is set before doDestroy, so a second call does nothing even if the first
            // doDestroy threw.
            destroyed = true
            if (AppDebug.isDebug()) Logger.debug(
                "摧毁Adapter：$this"
            )
            doDestroy()
        } catch (th: Throwable) {
            if (AppDebug.isDebug()) Logger.error(
                "摧毁Adapter 发生异常：${th.message}"
            )
            th.printStackTrace()
        }
    }

    fun clearListener() {
        listener = null
    }

    fun checkMaterial(id: String?, runnable: Runnable?) {
        // Same as checkMaterial2 with an empty token.
        requestMaterialCheck(id, "", runnable)
    }

    /**
     * 素材审核：审核通过后执行 runnable 并上报加载成功，否则上报失败。
     */
    fun checkMaterial2(id: String? = "", token: String? = "", runnable: Runnable? = null) {
        requestMaterialCheck(id, token, runnable)
    }

    private fun requestMaterialCheck(id: String?, token: String?, runnable: Runnable?) {
        MaterialStrategy.check(codePos, adPos, id, token) { data ->
            onMaterialChecked(this, runnable, data as CheckMaterialModel?)
        }
    }

    open fun requestMaterial(codePos: CodePos, callback: AdCallback) {
        // 默认不处理素材，直接回调空
        callback.onResult("")
    }

    override fun loadWithId(adPosId: String) {
        AdTrackLog.runSafely { AdAdapter.loadAd(this) }
    }

    protected fun reportError(code: Int, msg: String?) {
        failWithCode("$code", msg)
    }

    fun handleClick(clickExtraInfo: ClickExtraInfo = ClickExtraInfo()) {
        if (AppDebug.isDebug()) Logger.info(
            "$logTag触发点击：$this"
        )
        AdTrackLog.runSafely { AdAdapter.dispatchClick(this, clickExtraInfo) }
    }

    fun close() {
        if (AppDebug.isDebug()) Logger.info(
            "$logTag触发关闭：$this"
        )
        AdTrackLog.runSafely {
            AdAdapter.dispatchClose(this)
        }
    }

    fun exposure() {
        if (AppDebug.isDebug()) Logger.info(
            "$logTag触发曝光：$this"
        )
        AdTrackLog.runSafely {
            AdAdapter.dispatchExposure(this)
        }
    }

    fun postLoadResult() {
        try {
            // If posting to the main thread throws, the load is failed with code 9902.
            ThreadUtils.mainHandler().post { AdAdapter.onLoadSuccess(this) }
        } catch (th: Throwable) {
            th.printStackTrace()
            onFail(ErrorMessages.create("9902"))
        }
    }

    protected fun failWithCode(errCode: String, msg: String?) {
        onFail(ErrorMessages.create(errCode, msg))
    }

    fun onFail(errorMsg: ErrorMessages?) {
        if (errorMsg != null) {
            if (AppDebug.isDebug()) Logger.debug(
                "$logTag代码位失败：${this}E:$errorMsg"
            )
        } else {
            if (AppDebug.isDebug()) Logger.debug(
                "$logTag代码位失败：$this"
            )
        }
        // Failure is handled on the main thread after a 10 ms delay, which puts it behind work
        // already posted, such as a pending onLoadSuccess.
        ThreadUtils.mainHandler().postDelayed({ AdAdapter.finishClose(this, errorMsg) }, 10)
    }

    protected open fun onBiddingResult(result: BiddingResult) {
        // 默认空实现
    }

    internal fun notifyBidding(result: BiddingResult) {
        val shouldNotify: Boolean
        // Check and set happen together under the lock, so only the first result reaches
        // onBiddingResult even if two threads report at once.
        synchronized(this) {
            if (biddingReported) {
                shouldNotify = false
            } else {
                biddingReported = true
                shouldNotify = true
            }
        }
        if (!shouldNotify) return

        // Errors from a subclass are logged and swallowed so they don't reach the caller.
        val error = runCatching { onBiddingResult(result) }.exceptionOrNull()
        if (error != null) {
            if (AppDebug.isDebug()) Logger.error(
                "$logTag客户端 Bidding 结果回传异常：${error.message}"
            )
        }
    }

    /**
     * 同时更新 codePos 与 config。
     */
    internal fun setCodePosAndConfig(codePos: CodePos, config: AdPos.AdPosBaseConfig?) {
        this.codePos = codePos
        this.config = config
    }

    override fun show(activity: Activity) {
        AdTrackLog.runSafely {
            AdAdapter.showAd(activity, this)
        }
    }

    override fun toString(): String {
        return "${this::class.java.simpleName}@${Integer.toHexString(hashCode())}" +
                ":" + this.codePos
    }

    companion object {
        /**
         * videoPlaybackMode 为 1，或为 2 且当前网络不是 WIFI 时返回 true。
         */
        private fun shouldPlayVideoOnWifi(adapter: AdAdapter): Boolean {
            // Mode 1 is always true; mode 2 is true only when the network type is not WIFI,
            // compared ignoring case. Any other or null mode gives false.
            val config = adapter.adPos.config ?: return false
            val integer = config.videoPlaybackMode
            return if (integer != null && integer == 1) {
                true
            } else integer != null && integer == 2 && !"WIFI".equals(
                AdTrackLog.networkType(),
                true
            )
        }

        private fun onMaterialChecked(adapter: AdAdapter, runnable: Runnable?, checkMaterialModel: CheckMaterialModel?) {
            // A null result is reported with code 0; a status other than 1 is reported with the
            // status itself as the error code.
            if (checkMaterialModel == null) {
                adapter.reportError(
                    0,
                    "素材审核Callback data is null"
                )
                return
            }
            val result = checkMaterialModel.checkStatus
            if (result != 1) {
                adapter.reportError(
                    result,
                    "素材审核未通过：" + checkMaterialModel.checkReason
                )
                return
            }
            adapter.codePos.materialsId = checkMaterialModel.materialId
            // An empty materialInfo leaves any existing materialContent in place.
            if (!TextUtils.isEmpty(checkMaterialModel.materialInfo)) {
                adapter.codePos.materialContent = checkMaterialModel.materialInfo
            }
            // The runnable runs before the success is posted, so its work is done before listeners
            // hear of the load.
            runnable?.run()
            adapter.postLoadResult()
        }

        private fun dispatchClick(adapter: AdAdapter, picked: ClickExtraInfo) {
            adapter.listener?.onClick(adapter.codePos, picked)
        }

        private fun dispatchClose(adapter: AdAdapter) {
            adapter.listener?.onClose(adapter.codePos)
        }

        private fun dispatchExposure(adapter: AdAdapter) {
            adapter.listener?.onExposure(adapter.codePos)
        }

        /**
         * Destroys first, then reports at most one failure: after show it reports onShowFail once
         * (closeReported guards repeats); before show it reports load or bidding failure only if
         * no load result has been delivered yet.
         */
        private fun finishClose(adapter: AdAdapter, picked: ErrorMessages?) {
            adapter.destroy()
            if (adapter.shown) {
                if (adapter.closeReported) {
                    return
                }
                adapter.closeReported = true
                val codePos = adapter.codePos
                codePos.adStatus = 2
                adapter.listener?.onShowFail(picked, codePos)
                return
            }
            if (adapter.loaded) {
                return
            }
            // This shares the loaded flag with onLoadSuccess, so whichever runs first on the main
            // thread wins and the other is dropped.
            adapter.loaded = true
            val codePos2 = adapter.codePos
            codePos2.adStatus = 2
            // Action 4 marks a bidding request, so failure goes to onBiddingFail instead of
            // onLoadFail.
            if (codePos2.action == 4) {
                adapter.listener?.onBiddingFail(picked, codePos2)
            } else {
                adapter.listener?.onLoadFail(picked, codePos2)
            }
        }

        private fun onLoadSuccess(adapter: AdAdapter) {
            if (adapter.loaded) {
                return
            }
            adapter.loaded = true
            val codePos = adapter.codePos
            codePos.adStatus = 1
            val listener = adapter.listener
            if (listener == null) {
                if (AppDebug.isDebug()) Logger.error(
                    "${adapter.logTag}baseListener is null"
                )
                return
            }
            if (codePos.action == 4) {
                // A subclass getPrice may throw; the price already on codePos is then kept instead
                // of failing the bid.
                val runCatching = runCatching { adapter.getPrice() }
                val price = adapter.codePos.price
                codePos.price = if (runCatching.isFailure) price else runCatching.getOrThrow()
                adapter.listener?.onBidSuccess(adapter.codePos)
                return
            }
            listener.onLoadSuccess(codePos)
        }

        private fun loadAd(adapter: AdAdapter) {
            try {
                // Status 0 marks loading; success sets 1 and failure sets 2.
                adapter.codePos.adStatus = 0
                adapter.doLoad()
            } catch (th: Throwable) {
                th.printStackTrace()
                if (AppDebug.isDebug()) {
                    val message =
                        th.message
                    Logger.info(
                        "请求代码位 发生异常：$adapter" +
                                "异常：$message"
                    )
                }
                adapter.onFail(
                    ErrorMessages.create(
                        "9902",
                        "BaseSupplierAdapter load Throwable"
                    )
                )
            }
        }

        private fun showAd(activity: Activity, adapter: AdAdapter) {
            try {
                // The destroyed-page check runs before the shown check, so show on a destroyed
                // Activity reports a failure even if the ad was already shown.
                val destroyed = AdTrackLog.isActivityDestroyed(activity)
                if (destroyed) {
                    if (AppDebug.isDebug()) Logger.warn(
                        "${adapter.logTag}调用show方法开始 " +
                                "展示广告 失败：页面被销毁：$adapter"
                    )
                    adapter.onFail(
                        ErrorMessages.create(
                            "9903",
                            "show Ad but Activity is destroy"
                        )
                    )
                    return
                }
                if (adapter.shown) {
                    return
                }

                adapter.activityRef = SoftReference(activity)
                if (AppDebug.isDebug()) Logger.info(
                    "${adapter.logTag}调用show方法展示广告: $adapter"
                )
                // shown is set before doShow, so a failure during or after doShow goes down the
                // onShowFail path and a second show call is ignored.
                adapter.showTime = SystemClock.elapsedRealtime()
                adapter.shown = true
                adapter.doShow()
            } catch (e: Exception) {
                adapter.onFail(
                    ErrorMessages.create(
                        "9903",
                        "BaseSupplierAdapter show Throwable"
                    )
                )
            }
        }
    }
}
