/*
 * Relays a flow ad's callbacks to a FlowAdListener, keeps the rendered view, and after exposure
 * may watch the host activity's lifecycle to show an ad-free dialog. bindAdView posts to the main
 * handler, and onRenderSuccess stores the view and notifies the listener. onAdExposed calls
 * registerLifecycleForAdFreeDialog, which creates a ClickTimer and an observer. Clicks stamp that
 * timer, and resume and pause events hand it to AdFreeManager, which may open the dialog.
 * Destroying the activity calls destroy, which removes the observer, drops the timer and detaches
 * the view.
 */
package com.homework.fastad.flow

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.homework.fastad.FastAdType
import com.homework.fastad.core.AdSpot
import com.homework.fastad.flow.multi.RefreshChildType
import com.homework.fastad.model.CodePos
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.reward.AdFreeDialog
import com.homework.fastad.reward.AdFreeManager
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import adfree.ClickTimer
import com.homework.fastad.core.MainThreadHolder
import flowadinfo.AdInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 信息流广告
 */
class FastFlowExpressSpot(activity: Activity, listener: FlowAdListener?) : AdSpot(
    activity, listener, FastAdType.FLOW),FlowSpotApi, AdInfo {

    /**
     * Exists only after registerLifecycleForAdFreeDialog passes all its checks; while null,
     * onAdClick records nothing and the observer passes null to AdFreeManager.
     */
    private var clickTimer: ClickTimer? = null
    /**
     * Runs only for clicks whose extra info has both optimize and enableCtrMutex set.
     */
    private var onClickCallback: (() -> Unit)? = null
    private var lifecycleObserver: LifecycleObserver? = null

    var adFreeEnabled: Boolean = false

    override var loadingFlag: AtomicBoolean? = null
    var sceneTag: String? = null

    /**
     * Picks the branch in destroy, and both getRefreshMode and getDoubleExpressCode return it.
     */
    var refreshType: RefreshChildType = RefreshChildType.NONE
    var indexInFlow: Int = 0
    var slotId: Int = 0

    override fun getSlot(): Int = slotId
    override fun getSlotIndex(): Int = indexInFlow
    override fun getSceneCode(): String? = sceneTag

    override var adContainer: FrameLayout? = null

    override fun getRefreshMode(): RefreshChildType = refreshType

    /** The ad's size in dp (0: by the screen / the material) and the extra load parameters. */
    var adWidth: Int = 0
    var adHeight: Int = 0
    var requestParams: Map<String, Any>? = null

    override fun getWidth(): Int = adWidth
    override fun getHeight(): Int = adHeight
    override fun getLoadParams(): Map<String, Any>? = requestParams
    override fun getDoubleExpressCode(): RefreshChildType = refreshType
    override fun getContainer(): FrameLayout? = adContainer

    override fun bindAdView(codePos: CodePos, view: View?) {
        view ?: return
        // The destroyed check runs when the posted task executes, so a destroy between posting and
        // running drops the render.
        MainThreadHolder.getHandler().post { if (!isDestroyed()) onRenderSuccess(codePos, view) }
    }

    private var adView: View? = null

    fun setClickCallback(callback: (() -> Unit)?) {
        onClickCallback = callback
    }

    override fun onAdClick(pos: CodePos, adInfo: ClickExtraInfo) {
        // Stamped with wall-clock millis, while the dialog spacing check below uses
        // elapsedRealtime.
        clickTimer?.recordClick(System.currentTimeMillis())

        super.onAdClick(pos, adInfo)
        if (adInfo.optimize && adInfo.enableCtrMutex) {
            onClickCallback?.invoke()
        }
    }

    override fun onMemberEntranceClick() {
        AdLogger.d("点击了会员免广告入口")
        getFlowListener()?.onAdFreeEntranceClick()
    }

    fun getFlowListener(): FlowAdListener? {
        return getAdListener() as? FlowAdListener
    }

    override fun onAdExposed(pos: CodePos) {
        super.onAdExposed(pos)
        // Runs on every exposure, so each call that passes the checks creates a new timer and
        // observer.
        registerLifecycleForAdFreeDialog()
    }


    override fun onRenderSuccess(pos: CodePos, adView: View) {
        this.adView = adView
        trackEvent("adapterRenderSuccess", pos)
        getFlowListener()?.onAdRenderSuccess(adView)
    }

    override fun destroy() {
        // Makes a repeated call a no-op; the observer's ON_DESTROY handler and the owning code can
        // both reach here.
        if (isDestroyed()) return
        setDestroyed(true)
        super.destroy()
        try {
            // Uses the same observer reference that registration added, so the activity stops
            // dispatching events to this spot.
            lifecycleObserver?.let { observer ->
                (getActivity() as? LifecycleOwner)?.lifecycle?.removeObserver(observer)
                lifecycleObserver = null
            }
            clickTimer = null
            when (refreshType) {
                RefreshChildType.NONE, RefreshChildType.ONE -> {
                    //  普通流直接销毁控件
                    (adView?.parent as? ViewGroup)?.removeView(adView)
                    (adView as? ViewGroup)?.removeAllViews()

                    adView = null
                    adContainer = null
                }

                RefreshChildType.DOUBLE_MAIN,
                RefreshChildType.DOUBLE_SUB -> {

                    (adView?.parent as? ViewGroup)?.removeView(adView)
                    (adView as? ViewGroup)?.removeAllViews()

                    adView = null
                    adContainer = null
                }

                else -> {}
            }

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun registerLifecycleForAdFreeDialog() {

        // Without position data, nothing is registered.
        val adPosData = pos() ?: return

        val adStrategyModel = AlraToStrategyConfig.obtainInstance().getModel()

        //  免广告弹窗的展位配置
        val adSlotCode = adStrategyModel?.adFreeCopy?.adFreeSlotConfig?.get("flowAdEntrance2")?.toString() ?: ""

        // A missing config yields 0, and the next check then returns early. For example, duration
        // 30 with adFreePopupEnabled 0 still returns, because the flag must equal 1.
        val duration = adPosData.adFreeConfig?.adFreePopupDuration ?: 0
        val enabled = adPosData.adFreeConfig?.adFreePopupEnabled == 1

        if (adSlotCode.isEmpty() || duration <= 0 || !enabled) return
        // The observer can only be attached to an activity that is a LifecycleOwner.
        if (getActivity() !is LifecycleOwner) return

        // 创建并记录 clickTimer 实例

        AdLogger.d("添加免广告弹窗页面监听")
        clickTimer = ClickTimer()
        val activity = (getActivity() as? LifecycleOwner)

        lifecycleObserver = object : LifecycleObserver {

            private val adPos = adPosData  // 保存广告位数据实例
            private val popupDuration = duration // 弹窗配置
            private val dialogSlotCode = adSlotCode     // 免广告对话框的展位ID
            // Shared by resume and pause. The lifecycle library replays ON_RESUME to an observer
            // added to a resumed activity, and whichever event arrives first is the one ignored.
            private var firstEventSkipped = false  // 第一次生命周期事件（onResume/onPause）直接跳过

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume(owner: LifecycleOwner) {
                if (!firstEventSkipped) {
                    firstEventSkipped = true
                    return
                }
                if(isDestroyed()) return
                check(true)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause(owner: LifecycleOwner) {
                if (!firstEventSkipped) {
                    firstEventSkipped = true
                    return
                }
                if(isDestroyed()) return
                check(false)
            }

            fun check(isResume: Boolean) {
                // AdFreeManager decides from the timer and the direction whether to run the block,
                // and the block applies the remaining guards.
                AdFreeManager.handleLifecycle(clickTimer, isResume) {
                    if(!AdFreeManager.canShowDialog(adPos)) return@handleLifecycle
                    //  距上次弹窗不足 1 秒则不再弹出
                    if (SystemClock.elapsedRealtime() - AdFreeManager.getLastDialogTime() < 1000) return@handleLifecycle
                    AdFreeDialog(getActivity(), adPos ,popupDuration,dialogSlotCode , getFlowListener() )
                        .show()
                    // Stored after show so the next check measures its gap from this dialog.
                    AdFreeManager.setLastDialogTime(SystemClock.elapsedRealtime())
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy(owner: LifecycleOwner) {
                // Tears down this spot first, so any events that follow return at the isDestroyed
                // checks.
                destroy()
                owner.lifecycle.removeObserver(this)
            }
        }

        // The non-null assertion holds because lifecycleObserver was assigned just above.
        activity?.lifecycle?.addObserver(lifecycleObserver!!)
    }
}
