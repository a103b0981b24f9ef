/*
 * Shows a native ad as a full-screen splash built from a template layout. showAdView inflates the
 * layout, parses the materials and registers the click views with the ad. It then binds the logo,
 * the download info, the open-ad animation and the shake or close mode, and loads either an image
 * or a video into the views the template id selects. The container is attached to the activity
 * only when the bitmap arrives or the video initializes: showIfActive then starts the skip
 * countdown, sets the exposure, click and error listener and reports render success. The inherited
 * destroyed flag lets destroy4 run once and makes later asynchronous callbacks do nothing.
 */
package com.alrato.ylh.half.splash

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alrato.ylh.R
import com.alrato.ylh.YlhAdUtils
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.template.TemplateHelper
import com.homework.fastad.common.tool.AdInfoViewHelper
import com.homework.fastad.common.tool.AppInfoLayout
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.common.tool.SlideAnimUtil
import com.homework.fastad.splash.tool.SplashAttachUtil
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import base.BaseInterstitial

import listener.AdActionListener

import strategy.ClickStrategy

/**
 * Relies on the inherited ad, renderModel, adSlot, adView, clickViews and destroyed members; every
 * failure along the render path is reported through the listener's onRenderFail, with code 1
 * unless the SDK supplies one.
 */
class YlhSplashAd(ad: NativeUnifiedADData, renderModel: RenderModel, adSlot: AdSlot) :
    BaseInterstitial(ad, renderModel, adSlot) {
    /**
     * Set only by showAdView; until then, any method that reads it, including the lazy container,
     * throws.
     */
    private lateinit var activity: Activity
    /**
     * Built on first access with the current activity, so the first access must follow the
     * activity assignment in showAdView.
     */
    private val adContainer by lazy { NativeAdContainer(activity) }
    /**
     * Main-looper handler that drives the skip countdown; destroy4 removes its pending runnable.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var skipRunnable: Runnable? = null
    private var adActionListener: AdActionListener? = null
    private var mediaUrl: String = ""
    /**
     * 1 selects the image branch of loadMaterial and 2 the video branch; any other value fails the
     * render there.
     */
    private var materialType = 1
    private var fileMaterials: AdMaterials.FileMaterials? = null
    private var imageUrl: String? = null
    private var centerInside: Boolean = false
    private var imageView: ImageView? = null
    private var videoView: MediaView? = null
    private var splashImageView: ImageView? = null
    private var openAdTextView: View? = null
    /**
     * The first two animators come from SlideAnimUtil and are cancelled in destroy4.
     */
    private var animators: Triple<ValueAnimator, ValueAnimator, View>? = null


    fun showAdView(activity: Activity?, adActionListener: AdActionListener?) {
        // Checked before any state is stored, so a rejected call leaves the listener and activity
        // untouched.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            adActionListener?.onRenderFail(1, "activity is null or finish")
            return
        }
        this.adActionListener = adActionListener
        this.activity = activity
        val component = LayoutInflater.from(activity).inflate(R.layout.ylh_splash_layout, null, false)
        adView = component as? ViewGroup
        if (adView == null) {
            adActionListener?.onRenderFail(1, "adView is null")
            return
        }
        // The lambda forwards the parse error message to onRenderFail; a null result ends
        // showAdView before anything is added to the container.
        val materials = TemplateHelper.parseMaterial(renderModel) {
            adActionListener?.onRenderFail(1, it)
        } ?: return
        this.fileMaterials = materials.fileMaterials
        this.materialType = materials.materialType
        this.imageUrl = materials.materialUrl
        this.centerInside = materials.centerInside
        this.adSlot.adCodePos.materialType = materialType
        // The template id is kept here and later chooses the view set in bindMaterialViews.
        this.mediaUrl = materials.templateId
        // Order matters: adView must be inside adContainer before bindAdToViews hands the
        // container to the SDK, and bindAdToViews sets openAdTextView, which bindOpenAdAnim reads;
        // if the order were reversed, the slide animation would never start.
        adContainer.addView(adView)
        bindAdToViews(activity)
        bindLogoAndDownloadInfo()
        bindMaterialViews()
    }

    fun destroy4() {
        // getAndSet makes a second call a no-op and also stops showIfActive from attaching an ad
        // whose material arrives late.
        if (destroyed.getAndSet(true)) {
            return
        }
        animators?.first?.cancel()
        animators?.second?.cancel()
        // Removes a pending countdown tick so no skip or time-over callback fires after teardown.
        skipRunnable?.let { handler.removeCallbacks(it) }
        ad.destroy()
    }

    private fun bindLogoAndDownloadInfo() {
        //适配 logo ，文案信息
        AdInfoViewHelper.showAdnLogo(
            adView?.findViewById<ImageView>(R.id.id_adn_logo),
            renderModel.adnLogo
        )
        bindOpenAdAnim()
        AdInfoViewHelper.showDownloadInfo(
            adView?.findViewById<AppInfoLayout>(R.id.id_app_download_layout),
            renderModel.downloadType == 1,
            renderModel.downloadAppInfo,
            com.homework.fastad.R.color.c_A3000000
        )
    }

    private fun bindOpenAdAnim() {
        val component = adView?.findViewById<View>(R.id.id_ylh_open_ad_anim)
        val component1 = adView?.findViewById<View>(R.id.id_ylh_open_ad_anim_1)
        // post defers the start until after layout, so measuredWidth and measuredHeight reflect
        // the real text area; without the text view no slide animation is started.
        openAdTextView?.let {
            it.post {
                // 等布局测量完成后再按文案区域尺寸启动动画
                if (component != null && component1 != null) {
                    animators =
                        SlideAnimUtil.startSlideAnim(component, component1, it.measuredWidth, it.measuredHeight)
                }
            }
        }
        // Render action 1 shows the open-ad layout; other values leave it as inflated.
        if (adSlot.adCodePos.renderAction == 1) {
            TemplateHelper.showOpenAdLayout(adView?.findViewById(R.id.id_ylh_open_ad_layout))
        }
        // Always runs, so every ad ends up in either shake mode or close-only mode.
        tryShakeOrShow()
    }

    /**
     * 设置可点击区域
     */
    fun bindAdToViews(activity: Activity) {
        //这里是设置需要点击的View
        this.openAdTextView = adView?.findViewById(R.id.id_ylh_open_ad_text)
        openAdTextView?.let { clickViews.add(it) }
        // A missing config counts as 2; with 1 the whole ad view becomes clickable, otherwise only
        // the open-ad text is registered.
        when (renderModel.waterfallConfig?.hotAreaHitType ?: 2) {
            //整个广告视图都可点击
            1 -> {
                adView?.let { clickViews.add(it) }
            }

            2 -> {}
        }

        // Registers the collected click views with the SDK, which wraps clicks within adContainer.
        ad.bindAdToView(activity, adContainer, FrameLayout.LayoutParams(0, 0), clickViews)
    }

    private fun bindMaterialViews() {
        // 10001 uses the horizontal layout with id_splash_image as backdrop; 10003 uses the
        // full-screen views, where id_splash_image is the blurred backdrop for video (type 2) or
        // the main image otherwise, leaving splashImageView null.
        when (mediaUrl) {
            "10001" -> {
                adView?.findViewById<View>(R.id.id_hor_layout)?.visibility = View.VISIBLE
                videoView = adView?.findViewById(R.id.id_hor_video)
                imageView = adView?.findViewById(R.id.id_hor_image)
                if (centerInside) {
                    imageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
                splashImageView = adView?.findViewById(R.id.id_splash_image)
                loadMaterial()
            }

            "10003" -> {
                videoView = adView?.findViewById(R.id.id_splash_video)
                if (materialType == 2) {
                    splashImageView = adView?.findViewById(R.id.id_splash_image)
                } else {
                    imageView = adView?.findViewById(R.id.id_splash_image)
                }
                loadMaterial()
            }

            else -> {
                adActionListener?.onRenderFail(1, "template id not match")
            }
        }
    }

    /**
     * Reached from asynchronous load callbacks, so both the destroyed flag and the activity state
     * are re-checked before the ad is attached.
     */
    private fun showIfActive() {
        if (destroyed.get()) {
            return
        }
        if (activity.isFinishing || activity.isDestroyed) {
            adActionListener?.onRenderFail(1, "activity is null or finish")
            return
        }
        // The countdown is started before the ad is attached and success is reported.
        bindSkipView()
        showRenderedAd()
    }

    private fun showRenderedAd() {
        val renderAction = adSlot.adCodePos.renderAction
        // Render action 1 hands attachment to SplashAttachUtil; otherwise the container is given a
        // white background. Either way it goes into the page's splash root, which the splash spot
        // removes when the splash ends.
        SplashAttachUtil.attachToActivity(activity, adContainer)
        if (renderAction != 1) {
            adView?.setBackgroundColor(Color.WHITE)
        }

        // The listener is set only once the material is ready, after the container has been
        // attached.
        ad.setNativeAdEventListener(object : NativeADEventListener {
            override fun onADExposed() {
                //曝光
                if (checkShakeCloseEnabled()) {
                    closeOnShake()
                }
                adActionListener?.onAdShow()
            }

            override fun onADClicked() {
                // checkInteractive decides the trigger: an interactive click is tracked and
                // reported as 2, a plain click as 1.
                val clickTrigger = if (checkInteractive()) {
                    trackClick(FastAdType.SPLASH)
                    2
                } else {
                    1
                }
                adActionListener?.onAdClick(ClickExtraInfo(clickTrigger, checkInteractive()))
                // 配置了点击后销毁摇一摇时，销毁摇一摇
                if (renderModel.interactConfig?.shakeTriggerDestroy == 1) {
                    closeOnShake()
                }
            }

            override fun onADError(adError: AdError?) {
                adError?.let {
                    adActionListener?.onRenderFail(it.errorCode, it.errorMsg)
                } ?: {
                    adActionListener?.onRenderFail(1, "ylh flow onADError")
                }.invoke()

            }

            override fun onADStatusChanged() {

            }

        })
        // Success is reported as soon as the listener is set, without waiting for onADExposed.
        adActionListener?.onRenderSuccess()
    }

    private fun bindSkipView() {
        val skipLayout = adView?.findViewById<View>(R.id.id_skip_layout)
        val skipButton = adView?.findViewById<ImageView>(R.id.id_skip_button)
        val skipText = adView?.findViewById<TextView>(R.id.id_skip_text)
        val skipDownloadLayout = adView?.findViewById<View>(R.id.id_app_download_layout)
        // Defaults to 5000 and accepts showDuration only in 1000..10000 inclusive: 3000 gives
        // 3000, while 0 or 12000 keep 5000.
        var duration = 5000
        renderModel.adMaterial?.showDuration?.let {
            if (it in 1000..10000) {
                duration = it
            }
        }
        // The hot-area close value defaults to 3. The destroyed lambda lets the countdown stop
        // after teardown. The skip callback removes the pending tick before reporting the skip,
        // and the last lambda reports the time running out. The returned runnable is kept so
        // destroy4 can cancel it.
        skipRunnable = TemplateHelper.startSkipCountDown(skipButton, skipText, handler, adSlot.adPos.behavioralConfig?.enableSkipBtnSizeOpt == 1, renderModel.waterfallConfig?.hotAreaClose ?: 3, duration, R.drawable.splash_skip_background2, { destroyed.get() }, {
            skipRunnable?.let { runnable -> handler.removeCallbacks(runnable) }
            adActionListener?.onSkippedAd()
        }, {adActionListener?.onAdTimeOver()})

        // Lays out the skip area next to the download info, with the optional VIP ad-free button
        // whose click goes to onVipAdFreeClick; a missing behavioral config disables it (0).
        TemplateHelper.setupSkipLayout(
            adView,
            skipLayout,
            skipDownloadLayout,
            adSlot.adPos.behavioralConfig?.enableSkipBtnSizeOpt == 1,
            adSlot.adPos.behavioralConfig?.enableVipAdFree ?: 0,
            adSlot.adPos.behavioralConfig?.vipAdFreeBtnText,
            { adActionListener?.onVipAdFreeClick() },
        )
    }

    private fun loadMaterial() {
        // Load timing starts here, before the asynchronous image or video load begins.
        adSlot.startLoadTime = SystemClock.elapsedRealtime()
        // Each branch needs both the type and its target view; for example, template 10003 with
        // type 1 puts id_splash_image in imageView, so the image branch runs, and a type that has
        // no view falls to the failure branch.
        when {
            materialType == 1 && imageView != null -> imageView?.run {
                visibility = View.VISIBLE
                videoView?.visibility = View.GONE
                splashImageView?.visibility = View.VISIBLE
                // The bitmap is tracked as a success (1), shown, and used for a blurred backdrop
                // that falls back to the default background; only then is showIfActive called.
                Glide.with(activity).asBitmap().load(imageUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            trackEvent(
                                FastAdType.SPLASH,
                                materialType,
                                1
                            )
                            imageView?.setImageBitmap(resource)
                            BlurUtil.setBlurBackground(splashImageView, resource) {
                                splashImageView?.setBackgroundResource(R.drawable.splash_default_background)
                            }
                            showIfActive()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            AdLogger.e("SplashAd load image error")
                            adActionListener?.onRenderFail(
                                1,
                                "SplashAd load image error $imageUrl"
                            )
                            // Failure status 2; the ad is never attached on this path.
                            trackEvent(FastAdType.SPLASH, materialType, 2)

                        }
                    })
            }

            materialType == 2 && videoView != null -> videoView?.run {
                visibility = View.VISIBLE
                imageView?.visibility = View.GONE
                splashImageView?.visibility = View.VISIBLE
                splashImageView?.run {
                    // Only an empty preview URL sets the default background directly; a null URL
                    // goes to Glide.
                    if (fileMaterials?.videoPreviewUrl?.isEmpty() == true) {
                        splashImageView?.setBackgroundResource(R.drawable.splash_default_background)
                    } else {
                        Glide.with(context).asBitmap()
                            .load(fileMaterials?.videoPreviewUrl)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    // this@run is splashImageView; the blur failure lambda
                                    // restores the default background.
                                    BlurUtil.setBlurBackground(this@run, resource) {
                                        splashImageView?.setBackgroundResource(R.drawable.splash_default_background)
                                    }
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    splashImageView?.setBackgroundResource(R.drawable.splash_default_background)
                                }
                            })
                    }
                }
                // Video auto-plays muted without a progress bar, using the play policy YlhAdUtils
                // derives from the ad position.
                val videoOption =
                    VideoOption.Builder().setAutoPlayMuted(true)
                        .setAutoPlayPolicy(YlhAdUtils.getVideoPlayType(adSlot.adPos))
                        .setDetailPageMuted(true)
                        .setNeedProgressBar(false).build()
                ad.bindMediaView(videoView, videoOption, object : NativeADMediaListener {
                    override fun onVideoInit() {
                        // 视频初始化完成
                        AdLogger.d("onVideoInit")
                        trackEvent(FastAdType.SPLASH, materialType, 1)
                        // Video init, not playback start, is the point where the ad is attached
                        // and shown.
                        showIfActive()
                    }

                    override fun onVideoLoading() {
                        // 视频加载时触发
                        AdLogger.d("onVideoLoading")
                    }

                    override fun onVideoReady() {
                        // 视频文件加载完成时触发
                        AdLogger.d("onVideoReady")
                    }

                    override fun onVideoStart() {
                        // 开始播放时触发
                        AdLogger.d("onVideoStart")
                    }

                    override fun onVideoPause() {
                        // 暂停播放时触发
                        AdLogger.d("onVideoPause")
                    }

                    override fun onVideoResume() {
                        // 恢复播放时触发
                        AdLogger.d("onVideoResume")
                    }

                    override fun onVideoLoaded(i: Int) {
                        // 视频缓冲完成时触发
                        AdLogger.d("onVideoLoaded")
                    }

                    override fun onVideoCompleted() {
                        // 视频播放完成时触发
                        AdLogger.d("onVideoCompleted")
                    }

                    override fun onVideoError(adError: AdError?) {
                        // A null error falls back to code 1, and its message text is appended to
                        // the fixed prefix.
                        adActionListener?.onRenderFail(adError?.errorCode ?: 1, "video player error${adError?.errorMsg}")
                        trackEvent(FastAdType.FLOW, materialType, 2)
                    }

                    override fun onVideoClicked() {}
                    override fun onVideoStop() {}
                })
            }

            else -> adActionListener?.onRenderFail(
                1,
                "fileMaterials type is not match:$materialType"
            )
        }
    }

    /**
     * JvmName exposes this private getter to the JVM as adContainerView.
     */
    @JvmName("adContainerView")
    private fun getAdContainer(): NativeAdContainer = adContainer

    /**
     * 根据配置决定是否开启摇一摇
     */
    private fun tryShakeOrShow() {
        val interactConfig = renderModel.interactConfig
        // Shake needs both the global interaction switch and the ad's own interact config to equal
        // 1.
        val isSupportShake = AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1 && interactConfig?.enable == 1
        // It is a shake ad only when the interact type is 2, the slot does not shield shake (0),
        // and the click strategy for a splash resolves to 1.
        val isShakeAd = interactConfig?.type == 2 && renderModel.isAdSlotShakeShield == 0 &&
            ClickStrategy.resolveStrategy(
                adSlot,
                FastAdType.SPLASH,
                renderModel.strategyConfig
            ) == 1
        // startShake(1) when both hold; otherwise showCloseOnly(true) leaves only the close path.
        if (isSupportShake && isShakeAd) {
            startShake(1)
        } else {
            showCloseOnly(true)
        }
    }

    companion object

}
