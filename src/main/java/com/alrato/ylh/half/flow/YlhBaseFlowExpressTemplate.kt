package com.alrato.ylh.half.flow

import android.app.Activity
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.model.local.ClickExtraInfo
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError
import adtemplate.BaseAdTemplate
import adlistener.AdRenderListener

/**
 * 广点通信息流自渲染广告模板基类
 *
 * 继承自 [BaseAdTemplate]，封装广点通原生广告（NativeUnifiedADData）的通用渲染流程，
 * 包括容器创建、监听器注册、点击上报等。子类（如 [YlhFlowExpressTemplateV1]）
 * 只需关注具体的布局选择和素材渲染逻辑。
 *
 * 通用字段来自超类：
 * - [ad]：广点通广告数据对象
 * - [renderModel]：渲染模型（含素材、打底配置、策略配置等）
 * - [adSlot]：广告位信息
 *
 * @property activity 当前渲染所在的 Activity
 * @property mContainer 广告容器（[NativeAdContainer]），作为所有广告视图的根 ViewGroup
 * @property mediaView 视频媒体视图，销毁时置空
 * @property listener 广告渲染与交互事件回调
 *
 * @see BaseAdTemplate 通用广告渲染模板基类
 * @see YlhFlowExpressTemplateV1 具体实现（图片/视频）
 */
abstract class YlhBaseFlowExpressTemplate(
    ad: NativeUnifiedADData,
    renderModel: RenderModel,
    adSlot: AdSlot
) : BaseAdTemplate(ad, renderModel, adSlot) {

    /** 当前渲染所在的 Activity，由 [render] 方法初始化 */
    lateinit var activity: Activity

    /** 广告容器，根 ViewGroup，所有广告视图都添加到此容器中 */
    val mContainer: NativeAdContainer by lazy {
        // Built on first access with the activity, so it must not be touched before render sets
        // activity or lateinit throws.
        NativeAdContainer(activity)
    }

    /** 媒体视图，仅视频类型广告使用 */
    var mediaView: MediaView? = null

    /** 渲染回调接口，由 [render] 方法设置 */
    var listener: AdRenderListener? = null

    /**
     * 销毁模板：释放广点通广告数据和媒体视图资源。
     */
    open fun destroy() {
        getAdData().destroy()
        mediaView = null
    }

    /**
     * 通知渲染成功：在广告视图存在的情况下注册广告监听器，
     * 然后调用 [listener] 的 [AdRenderListener.onAdRenderSuccess] 回调。
     */
    fun notifyRenderSuccess() {
        if (getDestroyFlag().get()) {
            return
        }
        // Without an ad view the listener is never registered and success is never reported, so
        // the caller sees neither success nor failure.
        if (getAdView() != null) {
            registerAdListener()  // 注册点击/曝光/错误监听
            listener?.onAdRenderSuccess(mContainer)  // 回调渲染成功
        }
    }

    /**
     * 渲染模板的模板方法。
     *
     * 初始化 [activity] 和 [listener]，子类 override 此方法后必须先调用 super.render()，
     * 再执行自己的布局加载和素材渲染逻辑。
     *
     * @param activity 渲染所在的 Activity
     * @param listener 渲染回调
     */
    open fun render(activity: Activity, listener: AdRenderListener?) {
        // Must run before anything touches mContainer, since its lazy init reads activity.
        this.activity = activity
        this.listener = listener
    }

    /**
     * 注册广告事件监听器。
     *
     * 监听广告点击、曝光、错误事件：
     * - [onADClicked]：互动点击时上报、触发点击回调、
     *   配置了 shakeTriggerDestroy 时销毁互动
     * - [onADExposed]：按配置销毁互动、触发曝光回调
     * - [onADError]：触发渲染错误回调
     */
    fun registerAdListener() {
        getAdData().setNativeAdEventListener(object : NativeADEventListener {
            override fun onADExposed() {
                // 根据配置决定是否在曝光后销毁互动
                if (needDestroyInteractOnShow()) {
                    destroyInteract()
                }
                // 触发曝光回调
                listener?.onAdShow()
            }

            override fun onADClicked() {
                // 互动点击时上报，点击类型为 2，否则为 1
                val clickType = if (isInteractClick()) {
                    // The interact click is reported before isInteractClick is read again for the
                    // click info, so both reads must agree.
                    reportInteractClick(FastAdType.FLOW)
                    2
                } else {
                    1
                }

                // 构建点击附加信息并触发点击回调
                listener?.onAdClick(
                    ClickExtraInfo(
                        clickType,
                        isInteractClick(),
                        isEffectiveClick()
                    )
                )

                // 配置了 shakeTriggerDestroy 时，点击后销毁互动
                if (getRenderModel().interactConfig?.shakeTriggerDestroy == 1) {
                    // Only the value 1 triggers destroy; null config or any other value keeps the
                    // interaction alive after a click.
                    destroyInteract()
                }
            }

            override fun onADError(e: AdError?) {
                listener?.apply {
                    e?.apply {
                        // With a null error the fallback code 1 is reported instead, so the
                        // listener always gets a failure callback.
                        onAdRenderFail(errorCode, errorMsg)  // 上报错误信息
                    } ?: onAdRenderFail(1, "ylh flow onADError")
                }
            }

            override fun onADStatusChanged() {
                // 广告状态变化，暂不处理
            }
        })
    }
}
