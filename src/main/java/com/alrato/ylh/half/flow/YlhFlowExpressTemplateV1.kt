/*
 * Renders a native unified ad as a feed card, either a picture or a video. render inflates the
 * layout, sizes it from the ad slot, places it in the shared container and fills in download info,
 * then loads the material and binds the texts and the click or interaction mode. The click views
 * list sets whether the whole root or only the download area responds to taps, and it must be
 * filled before bindAdToView receives it. Success is reported through notifyRenderSuccess once the
 * picture loads or the video initialises. Failures go to the listener's onAdRenderFail, and
 * destroy is guarded by the shared destroy flag.
 */
package com.alrato.ylh.half.flow

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.alrato.ylh.R
import com.alrato.ylh.YlhAdUtils
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.template.FlowRenderHelper
import com.homework.fastad.common.tool.AdViewTool
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AlraToKtUtil
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import adlistener.AdRenderListener
import strategy.ClickStrategy

/**
 * 广点通信息流模板 V1
 *
 * 支持两种素材类型：
 * - 图片：加载图片并设置模糊背景
 * - 视频：通过 [MediaView] 播放视频，并用预览图设置模糊背景
 *
 * 热区由 [useGroupLayout] 决定：
 * - 为 true 时：根布局加入点击视图列表
 * - 为 false 时：仅 id_ad_download 下载区域加入点击视图列表
 *
 * @property width 广告宽度（px），由 [dealAdView] 计算
 * @property height 广告高度（px），由 [dealAdView] 计算
 * @property imageSize 图片加载目标尺寸（px），由 [AdViewTool.computeImageSize] 计算
 * @property appInfoHeight 应用信息区的高度（px），由 [FlowRenderHelper.applyDownloadInfo] 确定
 * @property useGroupLayout 是否以根布局作为热区（waterfallConfig.hotAreaHitType 为 1）
 * @property imageLayout 图片布局容器 [CardView]，用于计算图片尺寸
 * @property downloadLayout 下载区域布局容器 [LinearLayout]（非根布局热区时使用）
 *
 * @see BaseAdTemplate 广告渲染模板基类
 * @see YlhBaseFlowExpressTemplate 广点通模板基类
 * @see FlowRenderHelper 信息流渲染辅助工具类
 */
class YlhFlowExpressTemplateV1(
    ad: NativeUnifiedADData,
    renderModel: RenderModel,
    adSlot: AdSlot
) : YlhBaseFlowExpressTemplate(ad, renderModel, adSlot) {

    /**
     * Set by dealAdView and 0 until then. Used for the container's layout params in bindViews and
     * for the image size calculation.
     */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Target height for the picture, which is requested at a 3:2 ratio. For example, 400 becomes
     * override(600, 400).
     */
    private var imageSize: Int = 0
    private var appInfoHeight = 0
    /**
     * A missing config or missing hotAreaHitType counts as 2, so only an explicit 1 makes the
     * whole root the hot area. Every other value restricts taps to the download layout.
     */
    private val useGroupLayout: Boolean = (renderModel.waterfallConfig?.hotAreaHitType ?: 2) == 1
    private var imageLayout: CardView? = null
    private var downloadLayout: LinearLayout? = null

    // ==================== 素材加载 ====================

    /**
     * 加载视频/图片素材。
     *
     * 根据素材类型（图片 vs 视频）走不同分支：
     * - 图片(1): 用 Glide 加载图片，并设置模糊背景
     * - 其他: 用 Glide 加载视频预览图作为模糊背景，同时初始化 MediaView 播放视频
     *
     * 视频自动播放策略由 [YlhAdUtils.getAutoPlayPolicy] 根据广告位决定。
     */
    private fun loadMaterials() {
        // When no file material is picked, this reports a failure and leaves loadMaterials before
        // any binding happens. render still goes on to bindTextContent afterwards.
        val materials = AlraToKtUtil.pickFileMaterial(getRenderModel().adMaterial?.fileList) ?: run {
            listener?.onAdRenderFail(1, "图片和视频皆无")
            return
        }
        getAdSlot().startLoadTime = SystemClock.elapsedRealtime()

        // Relies on appInfoHeight, which render sets just before calling loadMaterials.
        imageSize = AdViewTool.calcImageHeight(imageLayout, width, height, appInfoHeight)

        // Must run before bindAdToView, because the click views list it fills is passed into that
        // call.
        attachAdView()

        getAdData().bindAdToView(
            activity,
            mContainer,
            FrameLayout.LayoutParams(0, 0),
            getClickViews()
        )

        val adImageView = getAdView()?.findViewById<ImageView>(R.id.id_ad_image)
        mediaView = getAdView()?.findViewById(R.id.id_ad_video)
        val blurView = getAdView()?.findViewById<ImageView>(R.id.id_ad_blur)

        // fileType 1 takes the picture path and any other value takes the video path. The matching
        // materialType, 1 or 2, is recorded on the slot.
        when (materials.fileType) {
            1 -> {
                getAdSlot().adCodePos.materialType = 1
                mediaView?.visibility = View.GONE
                if (adImageView != null) {
                    // DownsampleStrategy.AT_LEAST keeps the decoded bitmap at least as large as
                    // the requested size. On success the callback reports a material load of (1,
                    // 1), shows the bitmap, sets the blur and signals render success. On failure
                    // it reports render fail and a material load of (1, 2).
                    Glide.with(adImageView.context).asBitmap().load(materials.url)
                        .override(imageSize * 3 / 2, imageSize).downsample(DownsampleStrategy.AT_LEAST).into(object : SimpleTarget<Bitmap>() {
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                listener?.onAdRenderFail(1, "图片加载失败")
                                reportMaterialLoad(FastAdType.FLOW, 1, 2)
                            }

                            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                reportMaterialLoad(FastAdType.FLOW, 1, 1)
                                adImageView.setImageBitmap(bitmap)
                                BlurUtil.setBlurBackground(blurView, bitmap)
                                notifyRenderSuccess()
                            }
                        })
                }

            }
            else -> {
                getAdSlot().adCodePos.materialType = 2
                adImageView?.visibility = View.GONE
                // The blurred preview is loaded only when a preview URL exists. A failed load is
                // ignored by BlurBitmapTarget.
                if (!materials.videoPreviewUrl.isNullOrEmpty()) {
                    blurView?.apply {
                        Glide.with(context).asBitmap().load(materials.videoPreviewUrl).into(BlurBitmapTarget(this))
                    }
                }
                mediaView?.apply {
                    // Autoplay is muted, the detail page is muted and the progress bar is hidden.
                    // The autoplay policy comes from the slot's adPos.
                    val videoOption = VideoOption.Builder().setAutoPlayMuted(true)
                        .setAutoPlayPolicy(YlhAdUtils.getVideoPlayType(getAdSlot().adPos)).setDetailPageMuted(true)
                        .setNeedProgressBar(false).build()
                    getAdData().bindMediaView(this, videoOption, object : NativeADMediaListener {
                        override fun onVideoPause() {}
                        override fun onVideoReady() {}
                        override fun onVideoCompleted() {}
                        override fun onVideoLoading() {}
                        override fun onVideoResume() {}
                        override fun onVideoLoaded(videoDuration: Int) {}
                        override fun onVideoStop() {}
                        override fun onVideoClicked() {}

                        // Reports the failure, then calls destroy, which sets the destroy flag.
                        // Any later notifyRenderSuccess call therefore returns early.
                        override fun onVideoError(error: AdError?) {
                            listener?.onAdRenderFail(1, "video player error")
                            reportMaterialLoad(FastAdType.FLOW, 2, 2)
                            destroy()
                        }
                        override fun onVideoStart() {}
                        // Success is signalled when the player initialises, not when playback
                        // starts.
                        override fun onVideoInit() {
                            notifyRenderSuccess()
                            reportMaterialLoad(FastAdType.FLOW, 2, 1)
                        }
                    })
                }
            }
        }
    }

    /**
     * 将热区视图（根布局或下载区域）加入点击视图列表。
     */
    private fun attachAdView() {
        // In root mode the inflated root is the only view this method adds. Otherwise the download
        // layout is added, and nothing is added if it was not found.
        if (useGroupLayout) {
            getAdView()?.let { root ->
                getClickViews().add(root)
            }
        } else {
            downloadLayout?.let { getClickViews().add(it) }
        }
    }

    /**
     * Derives width and height from the slot size through the helper. The width callback returns
     * -1, which is Android's MATCH_PARENT value.
     */
    private fun dealAdView() {
        val result = FlowRenderHelper.applyAdViewSize(
            getAdView(),
            getAdSlot().width,
            getAdSlot().height,
            layoutWidth = { -1 },
            createLayoutParams = { w, h -> LinearLayout.LayoutParams(w, h) }
        )
        width = result.first
        height = result.second
    }

    /**
     * Must follow dealAdView, since the container's layout params use the computed width and
     * height. This call is also the first access to the lazy mContainer.
     */
    private fun bindViews() {
        imageLayout = getAdView()?.findViewById(R.id.id_ad_image_layout)
        downloadLayout = getAdView()?.findViewById(R.id.id_ad_download)
        mContainer.layoutParams = ViewGroup.LayoutParams(width, height)
        mContainer.setTag(R.id.ylh_ad_container, "ylhAdContainer")
        mContainer.addView(getAdView())
    }

    /**
     * Interaction mode 1 needs all of these: the global interaction switch is 1, the config's
     * enable is 1, the type is 2, the slot's shake shield is 0 and the click strategy resolves to
     * 1. Anything else, including a null interactConfig, falls back to normal click mode.
     */
    private fun setupInteraction() {
        val interactConfig = getRenderModel().interactConfig
        val shouldSupportInteract = AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1 &&
                interactConfig?.enable == 1
        val shouldShowShake = interactConfig?.type == 2 && getRenderModel().isAdSlotShakeShield == 0 &&
                ClickStrategy.resolveStrategy(getAdSlot(), FastAdType.FLOW, getRenderModel().strategyConfig) == 1
        if (shouldSupportInteract && shouldShowShake) {
            setInteractMode(1)
            setCtrMutex(getRenderModel().strategyConfig?.clickStrategyConfig?.enableCtrMutex == 1)
        } else {
            setNormalClickMode(true)
        }
    }

    /**
     * Runs after loadMaterials, so the texts and icons are bound even when no material was found.
     */
    private fun bindTextContent() {
        FlowRenderHelper.bindAdContent(
            getAdView()?.findViewById<TextView>(R.id.id_ad_description),
            getAdView()?.findViewById<ImageView>(R.id.id_adn_icon),
            getAdView()?.findViewById<TextView>(R.id.id_ad_click_look),
            getAdView()?.findViewById<ImageView>(R.id.id_ad_download_img),
            getRenderModel().adMaterial?.desc, getRenderModel().adMaterial?.title,
            getRenderModel().adnLogo, getRenderModel().downloadType == 1
        )
        setupInteraction()
    }

    // ==================== 生命周期 ====================


    override fun destroy() {
        // Only the first call gets past this check. The same flag makes notifyRenderSuccess return
        // early from then on.
        if (getDestroyFlag().getAndSet(true)) return
        super.destroy()
    }

    // ==================== 渲染入口 ====================

    /**
     * 渲染图片/视频广告模板。
     *
     * 完整流程：
     * 1. 调用父类 [YlhBaseFlowExpressTemplate.render] 初始化 activity 和 listener
     * 2. 加载布局并设置为广告视图
     * 3. [dealAdView] 计算尺寸
     * 4. [bindViews] 绑定视图
     * 5. [FlowRenderHelper.applyDownloadInfo] 适配下载/推广信息
     * 6. [loadMaterials] 加载图片/视频素材
     * 7. [bindTextContent] 绑定文字描述、标题等
     *
     * @param activity 渲染所在的 Activity
     * @param listener 渲染回调，用于通知成功或失败
     */
    override fun render(activity: Activity, listener: AdRenderListener?) {
        // Must come first, because the lazy mContainer reads the lateinit activity. Reading
        // activity before it is set would throw.
        super.render(activity, listener)

        // 加载布局
        val layoutId = R.layout.ylh_flow_express_v1_layout
        // Inflated with no parent. If the root is not a ViewGroup, the ad view becomes null.
        setAdView(LayoutInflater.from(activity).inflate(layoutId, null) as? ViewGroup)
        dealAdView()
        bindViews()

        // The returned height feeds the image size calculation in loadMaterials.
        appInfoHeight = FlowRenderHelper.applyDownloadInfo(
            getAdView()?.findViewById<TextView>(R.id.id_banner_app_info),
            getRenderModel().downloadType, getRenderModel().downloadAppInfo, width
        )

        loadMaterials()
        bindTextContent()
    }

    /**
     * 模糊背景用的图片加载 Target。
     * 用于视频素材时加载预览图并设置为背景模糊图。
     */
    class BlurBitmapTarget(val imageView: ImageView) : SimpleTarget<Bitmap>() {
        /**
         * A failed preview load leaves the blur view unchanged.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
        }

        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
            BlurUtil.setBlurBackground(imageView, bitmap)
        }
    }
}
