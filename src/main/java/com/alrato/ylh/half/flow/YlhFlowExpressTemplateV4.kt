/*
 * Renders a feed ad from NativeUnifiedADData into an inflated layout. render runs the steps in a
 * fixed order: size the ad view from the slot, put it into mContainer, bind the ad and then either
 * an image or a video material, and finally bind the text and pick the click mode. adWidth and
 * adHeight are set by calculateSize and read later by setupContainer and by the image sizing, so
 * calculateSize must run first. Render success is reported only once the bitmap arrives or the
 * video player initializes. Failures go to the listener's onAdRenderFail with code 1.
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
import android.widget.TextView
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
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import display.DensityUtil
import com.bumptech.glide.request.target.SimpleTarget as ImageTarget
import com.bumptech.glide.request.transition.Transition as ImageTransition
import adlistener.AdRenderListener
import strategy.ClickStrategy

/**
 * 广点通信息流广告
 */
class YlhFlowExpressTemplateV4(ad: NativeUnifiedADData, renderModel: RenderModel, adSlot: AdSlot) :
    YlhBaseFlowExpressTemplate(
        ad,
        renderModel,
        adSlot
    ) {

    // 广告宽度
    var adWidth = 0
    // 广告高度
    var adHeight = 0

    /**
     * Read once when the object is built: true only when hotAreaHitType equals 1. A null
     * waterfallConfig gives false.
     */
    val hotAreaEnabled = getRenderModel().waterfallConfig?.hotAreaHitType == 1

    // 热区模式下将整个广告视图加入可点击视图
    private fun addBlurGroup() {
        if (hotAreaEnabled) {
            // The whole ad view becomes a click target. This has to happen before bindAdToView,
            // which receives the click-view list.
            getAdView()?.let { getClickViews().add(it) }
        }
    }

    /**
     * 计算广告大小
     */
    private fun calculateSize() {
        // The helper returns a pair that is destructured into the view's width and height.
        val (adViewWidth, adViewHeight) = FlowRenderHelper
            .applyAdViewSize(getAdView(), getAdSlot().width, getAdSlot().height, 80f, layoutWidth = { -1 })
        adWidth = adViewWidth
        adHeight = adViewHeight
    }

    /**
     * 设置容器大小
     */
    private fun setupContainer() {
        // The container takes the exact computed size. If calculateSize has not run, both values
        // are still 0.
        mContainer.layoutParams = ViewGroup.LayoutParams(adWidth, adHeight)
        mContainer.setTag(R.id.ylh_ad_container, "ylhAdContainer")
        getAdView()?.tag = "ylhAdView"
        mContainer.addView(getAdView())
    }

    /**
     * 设置互动
     */
    private fun setupInteract() {
        val interactConfig = getRenderModel().interactConfig
        var hasSensor = AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1
        // A null interactConfig makes both flags false, which leads to normal click mode.
        var addInteract = (interactConfig?.enable == 1 && hasSensor)
        // Shake needs all of these at once: config type 2, no slot shake shield, and the click
        // strategy resolving to 1.
        var hasShake = interactConfig?.type == 2 &&
                getRenderModel().isAdSlotShakeShield == 0 && ClickStrategy.resolveStrategy(getAdSlot(), FastAdType.FLOW, getRenderModel().strategyConfig) == 1
        if (addInteract && hasShake) {
            setInteractMode(1)
            // The CTR mutex is set only in the interactive branch. In normal mode it is left
            // untouched.
            setCtrMutex(getRenderModel().strategyConfig?.clickStrategyConfig?.enableCtrMutex == 1)
        } else {
            setNormalClickMode(true)
        }
    }

    /**
     * 加载素材
     */
    private fun loadMaterials() {
        val material = AlraToKtUtil.pickFileMaterial(getRenderModel().adMaterial?.fileList)
        // Without a usable file the method reports failure and returns before anything is bound.
        if (material == null) {
            listener?.onAdRenderFail(1, "图片和视频皆无")
            return
        }
        // The load timestamp is recorded before the bind and before the asynchronous image or
        // video load starts.
        getAdSlot().startLoadTime = SystemClock.elapsedRealtime()
        addBlurGroup()
        // The layout params are 0x0, and the click views list has already been filled by
        // addBlurGroup.
        getAdData().bindAdToView(activity, mContainer, FrameLayout.LayoutParams(0, 0), getClickViews())
        val image = getAdView()?.findViewById<ImageView>(R.id.id_ad_image)
        mediaView = getAdView()?.findViewById(R.id.id_ad_video)
        val blurImage = getAdView()?.findViewById<ImageView>(R.id.id_ad_blur)
        // fileType 1 takes the image path. Any other value takes the video path.
        if (material.fileType == 1) {
            getAdSlot().adCodePos.materialType = 1
            mediaView?.visibility = View.GONE
            image?.let {
                // The height leaves a 10dp margin, and the width is three quarters of the height
                // with integer division. Example: with adHeight 400 and dp2px(10) giving 30, the
                // height is 370 and the width is 277.
                val imageHeight = adHeight - DensityUtil.dp2px(10.0f)
                val imageWidth = imageHeight * 3 / 4
                Glide.with(it.context).asBitmap().load(material.url)
                    .override(imageWidth, imageHeight)
                    .downsample(DownsampleStrategy.AT_LEAST)
                    .into(object : ImageTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap, transition: ImageTransition<in Bitmap>?) {
                            reportMaterialLoad(FastAdType.FLOW, 1, 1)
                            it.setImageBitmap(bitmap)
                            BlurUtil.setBlurBackground(blurImage, bitmap)
                            // Success is signalled only after the bitmap and its blurred
                            // background are set.
                            notifyRenderSuccess()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // Image failure is reported to the listener, but unlike the video
                            // error path it does not call destroy.
                            listener?.onAdRenderFail(1, "图片加载失败")
                            reportMaterialLoad(FastAdType.FLOW, 1, 2)
                        }
                    })
            }
        } else {
            getAdSlot().adCodePos.materialType = 2
            image?.visibility = View.GONE
            blurImage?.let {
                // The blurred backdrop is loaded only when a preview URL exists. BlurTarget
                // ignores any load failure.
                if (!material.videoPreviewUrl.isNullOrEmpty()) {
                    Glide.with(it.context).asBitmap().load(material.videoPreviewUrl)
                        .into(BlurTarget(it))
                }
            }
            mediaView?.let {
                val option = VideoOption.Builder()
                    .setAutoPlayMuted(true)
                    .setAutoPlayPolicy(YlhAdUtils.getVideoPlayType(getAdSlot().adPos))
                    .setDetailPageMuted(true)
                    .setNeedProgressBar(false)
                    .build()
                getAdData().bindMediaView(it, option, object : NativeADMediaListener {
                    override fun onVideoInit() {
                        // For video, player initialization counts as render success. Playback
                        // progress is not awaited.
                        notifyRenderSuccess()
                        reportMaterialLoad(FastAdType.FLOW, 2, 1)
                    }

                    override fun onVideoError(error: AdError?) {
                        listener?.onAdRenderFail(1, "video player error")
                        reportMaterialLoad(FastAdType.FLOW, 2, 2)
                        // Teardown follows a player error. The destroy flag keeps a later destroy
                        // call from repeating it.
                        destroy()
                    }

                    // All other player callbacks are deliberately empty.
                    override fun onVideoLoading() {
                    }

                    override fun onVideoReady() {
                    }

                    override fun onVideoLoaded(videoDuration: Int) {
                    }

                    override fun onVideoStart() {
                    }

                    override fun onVideoPause() {
                    }

                    override fun onVideoResume() {
                    }

                    override fun onVideoCompleted() {
                    }

                    override fun onVideoStop() {
                    }

                    override fun onVideoClicked() {
                    }
                })
            }
        }
    }

    /**
     * 设置视图
     */
    private fun setupViews() {
        // Runs last in render, after the bind and after the material load has been started.
        bindDescription()
        setupInteract()
    }


    /**
     * 描述和渠道图标
     */
    private fun bindDescription() {
        AdViewTool.bindDescription(
            getAdView()?.findViewById<TextView>(R.id.id_ad_description),
            getRenderModel().adMaterial?.desc,
            getRenderModel().adMaterial?.title
        )
        AdViewTool.loadImage(
            getAdView()?.findViewById<ImageView>(R.id.id_adn_icon),
            getRenderModel().adnLogo
        )
    }


    override fun render(activity: Activity, listener: AdRenderListener?) {
        super.render(activity, listener)
        val layoutID = R.layout.ylh_flow_express_v4_layout
        // The view is inflated without a parent. If the root is not a ViewGroup, setAdView gets
        // null, and every getAdView()?. call that follows is skipped.
        val view = LayoutInflater.from(activity).inflate(layoutID, null)
        setAdView(view as? ViewGroup)
        calculateSize()
        setupContainer()
        loadMaterials()
        setupViews()
    }

    override fun destroy() {
        // getAndSet returns the previous value, so only the first call reaches super.destroy and
        // any repeat returns immediately.
        if (getDestroyFlag().getAndSet(true)) {
            return
        }
        super.destroy()
    }

    /**
     * A Glide target that only draws the blurred background. Load errors leave the view unchanged.
     */
    private class BlurTarget(private val target: ImageView) :
        ImageTarget<Bitmap>() {

        override fun onResourceReady(bitmap: Bitmap, transition: ImageTransition<in Bitmap>?) {
            BlurUtil.setBlurBackground(target, bitmap)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {

        }
    }
}
