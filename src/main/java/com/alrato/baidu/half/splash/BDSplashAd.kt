/*
 * Builds and shows a splash ad from a NativeResponse. showAdView inflates the layout and parses
 * materials through TemplateHelper, then calls bindLogoAndAppInfo, which runs setupInteraction,
 * and bindTemplateViews, which picks the image or video views by templateId and hands off to
 * showImageOrVideo. Both media paths end in renderAdIfActive, which starts the skip countdown,
 * registers the click views and reports render success. Every failure point calls onRenderFail
 * with code 1 and stops that path. release sets the shared released flag once and stops the
 * animators, countdown and video; renderAdIfActive and the countdown both check that flag.
 */
package com.alrato.baidu.half.splash

import listener.AdActionListener
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import strategy.ClickStrategy
import com.baidu.mobads.sdk.api.INativeVideoListener
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.bumptech.glide.Glide
import com.alrato.baidu.R
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.template.TemplateHelper
import com.homework.fastad.common.tool.AdInfoViewHelper
import com.homework.fastad.common.tool.SlideAnimUtil
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.bumptech.glide.request.target.SimpleTarget as ImageTarget
import com.bumptech.glide.request.transition.Transition as ImageTransition
import nativead.BaseNativeAd
import display.DensityUtil as ScreenUtil

/**
 * Per-show state is filled in by showAdView. activity is lateinit, so showImageOrVideo and
 * renderAdIfActive must only run after showAdView has passed its activity check and assigned it.
 */
class BDSplashAd(ad: NativeResponse, renderModel: RenderModel, adSlot: AdSlot) :
    BaseNativeAd(ad, renderModel, adSlot) {

    /**
     * Assigned only after the activity check passes, so that early failure is reported through the
     * method argument rather than this field.
     */
    private var adActionListener: AdActionListener? = null

    /**
     * Null until showAdView inflates it. Every child lookup goes through a safe call on it, so a
     * missing view yields null rather than an exception.
     */
    var splashView: ViewGroup? = null
        private set
    private var horImageView: ImageView? = null
    private var splashImageView: ImageView? = null
    private var videoView: XNativeView? = null
    /**
     * Filled from SlideAnimUtil.startSlideAnim. release cancels only the first two elements; the
     * view is not touched.
     */
    private var animators: Triple<ValueAnimator, ValueAnimator, View>? = null

    private lateinit var activity: Activity
    /**
     * Set by setupSkipView. Both the skip callback and release remove it from handler.
     */
    private var skipRunnable: Runnable? = null
    private var fileMaterials: AdMaterials.FileMaterials? = null
    private var imageUrl: String? = null
    private var centerInside: Boolean = false
    /**
     * Main-looper handler on which the skip countdown runs; release removes skipRunnable from it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Overwritten from the parsed materials. 1 selects the image branch of showImageOrVideo and 2
     * selects the video branch; any other value fails rendering.
     */
    private var materialType = 1
    /**
     * Stays empty if parsing never sets it. An empty id matches neither template branch, so
     * bindTemplateViews reports onRenderFail.
     */
    private var templateId = ""

    /**
     * Also called from onAdClick when interactConfig.shakeTriggerDestroy is 1.
     */
    override fun destroy() {
        // The shake view is marked inactive before it is detached from its parent and the
        // reference cleared. super.destroy() runs whether or not a shake view is set.
        getShakeView()?.let { shakeView ->
            setShakeViewStatus(0)
            val parent = shakeView.parent
            if (parent is ViewGroup) {
                parent.removeView(shakeView)
            }
            setShakeView(null)
        }
        super.destroy()
    }

    fun showAdView(
        activity: Activity?,
        showSkip: Boolean,
        adActionListener: AdActionListener?
    ) {
        // An activity that is finishing or destroyed counts the same as null, because Glide and
        // the layout inflater need a live activity.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            adActionListener?.onRenderFail(
                1,
                "activity is null or finish"
            )
            return
        }
        this.adActionListener = adActionListener
        this.activity = activity
        setShowSkip(showSkip)
        splashView =
            LayoutInflater.from(activity).inflate(R.layout.baidu_splash_layout, null, false) as? ViewGroup
        if (splashView == null) {
            adActionListener?.onRenderFail(1, "splashView is null")
            return
        }
        // parseMaterial reports its own error through the lambda. A null result ends here without
        // any further callback from this method.
        val anyMaterials =
            TemplateHelper.parseMaterial(dataModel) {
                adActionListener?.onRenderFail(1, it)
            }
                ?: return

        fileMaterials = anyMaterials.fileMaterials
        materialType = anyMaterials.materialType
        imageUrl = anyMaterials.materialUrl
        centerInside = anyMaterials.centerInside
        // Writes the material type back into the shared adSlot so code outside this class sees the
        // resolved type.
        adSlot.adCodePos.materialType = materialType
        templateId = anyMaterials.templateId
        // This must run before bindTemplateViews. It fills getClickViews(), and the video path
        // reaches registerViewForInteraction synchronously from bindTemplateViews.
        bindLogoAndAppInfo()
        bindTemplateViews()
    }

    fun bindLogoAndAppInfo() {
        AdInfoViewHelper.showAdnLogo(
            splashView?.findViewById(R.id.id_adn_logo),
            dataModel.adnLogo
        )
        // The download block is styled as a download ad only when downloadType is 1.
        AdInfoViewHelper.showDownloadInfo(
            splashView?.findViewById(R.id.id_app_download_layout),
            dataModel.downloadType == 1,
            dataModel.downloadAppInfo,
            com.homework.fastad.R.color.c_A3000000
        )
        setupInteraction()
    }

    /**
     * The shake view is shown only when all five conditions hold: the global interact switch is 1,
     * interactConfig.enable is 1, interactConfig.type is 2, the slot's shake shield is 0 and
     * ClickStrategy resolves to 1. For example, if everything matches but the shield is 1, the
     * shake view is skipped, animLayout is hidden and the slide-arrow animation runs instead.
     */
    fun setupInteraction() {
        val interactConfig = dataModel.interactConfig
        val interactExposureType =
            AlraToStrategyConfig.obtainInstance().getEnableAdInteract()
        val isInteractExposure =
            interactExposureType == 1 && interactConfig != null && interactConfig.enable == 1
        val isIsShakeType =
            interactConfig != null && interactConfig.type == 2 && dataModel.isAdSlotShakeShield == 0
                    && ClickStrategy.resolveStrategy(
                adSlot,
                FastAdType.SPLASH,
                dataModel.strategyConfig
            ) == 1
        val shouldShowShakeView = isInteractExposure && isIsShakeType
        val animLayout = splashView?.findViewById<View>(R.id.id_anim_layout)
        val vipAdFreeTextLayout =
            splashView?.findViewById<View>(R.id.id_baidu_open_ad_layout)
        val animFrame = splashView?.findViewById<FrameLayout>(R.id.id_anim_frame)
        val vipAdFreeText =
            splashView?.findViewById<View>(R.id.id_baidu_open_ad_text)
        val vipAdAnimArrow1 =
            splashView?.findViewById<View>(R.id.id_baidu_open_ad_anim)
        val vipAdAnimArrow2 =
            splashView?.findViewById<View>(R.id.id_baidu_open_ad_anim_1)
        val renderAction = adSlot.adCodePos.renderAction
        // The layout changes here apply only when renderAction is 1. Halving uses integer
        // division, so a bottom padding of 41px becomes 20px.
        if (renderAction == 1) {
            if (!shouldShowShakeView) {
                TemplateHelper.showOpenAdLayout(vipAdFreeTextLayout)
            }
            if (isInteractExposure && isIsShakeType && animLayout != null) {
                // halve the bottom padding to make room for the shake view
                animLayout.setPadding(
                    animLayout.paddingLeft,
                    animLayout.paddingTop,
                    animLayout.paddingRight,
                    animLayout.paddingBottom / 2
                )
            }
        }
        if (vipAdFreeText != null) {
            getClickViews().add(vipAdFreeText)
        }
        // decide which area responds to clicks
        val waterfallConfig = dataModel.waterfallConfig
        // With no waterfallConfig, the hit type defaults to 2. Hit type 1 makes the whole splash
        // clickable. Otherwise the shake frame is clickable when the shake view is shown, and the
        // open-ad text is clickable when it is not.
        val hotAreaHitType = waterfallConfig?.hotAreaHitType ?: 2
        if (hotAreaHitType == 1) {
            splashView?.let { getClickViews().add(it) }
        } else if (isInteractExposure && isIsShakeType) {
            if (animFrame != null) {
                getClickViews().add(animFrame)
            }

        } else {
            if (vipAdFreeText != null) {
                getClickViews().add(vipAdFreeText)
            }
        }
        if (shouldShowShakeView) {
            if (vipAdFreeTextLayout != null) {
                vipAdFreeTextLayout.visibility = View.GONE
            }
            if (animLayout != null) {
                animLayout.setBackgroundResource(R.drawable.splash_slide_bg)
            }
            // The shake view is a 330dp square converted to pixels. Its callback clears the stored
            // view and resets the status to 0 when the SDK reports it gone.
            val shakeViewSize = ScreenUtil.dp2px(330f)
            val shakeView = getNativeAd().renderShakeView(
                shakeViewSize,
                shakeViewSize
            ){
                AdLogger.debug("baidu shakeView gone")
                setShakeView(null)
                setShakeViewStatus(0)
            }
            if (shakeView != null) {
                // Status 1 and the stored view are what destroy later checks to detach the shake
                // view and reset the status to 0.
                setShakeViewStatus(1)
                setShakeView(shakeView)
                animFrame?.addView(shakeView)
                val layoutParams = shakeView.layoutParams as FrameLayout.LayoutParams
                layoutParams.gravity = Gravity.CENTER
                AdLogger.debug("baidu shakeView show")
            } else {
                AdLogger.debug("baidu shakeView cannot show")
            }
            // For template 10003 this replaces the slide background set a few lines above.
            if (templateId == "10003") {
                animLayout?.setBackgroundResource(R.drawable.interact_gradient_background)
            }
        } else {
            if (animLayout != null) {
                animLayout.visibility = View.GONE
            }
            // The post defers the work until after layout, so measuredWidth and measuredHeight are
            // non-zero when passed to the slide animation. Both arrows must exist.
            vipAdFreeText?.post {
                if (vipAdAnimArrow1 != null && vipAdAnimArrow2 != null) {
                    animators = SlideAnimUtil.startSlideAnim(
                        vipAdAnimArrow1,
                        vipAdAnimArrow2,
                        vipAdFreeText.measuredWidth,
                        vipAdFreeText.measuredHeight
                    )
                }
            }
        }
    }

    /**
     * Template 10001 shows the horizontal layout, with separate horizontal image, video and
     * background views. Template 10003 reuses id_splash_image as splashImageView for video or as
     * horImageView for an image. This matters because the image branch of showImageOrVideo
     * requires horImageView and the video branch requires videoView.
     */
    fun bindTemplateViews() {
        when (templateId) {
            "10001" -> {
                splashView?.findViewById<View>(R.id.id_hor_layout)?.visibility = View.VISIBLE
                videoView = splashView?.findViewById(R.id.id_hor_video)
                horImageView = splashView?.findViewById(R.id.id_hor_image)
                // centerInside comes from the parsed materials and only changes scaling on the
                // 10001 horizontal image.
                if (centerInside && horImageView != null) {
                    horImageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
                splashImageView = splashView?.findViewById(R.id.id_splash_image)
                showImageOrVideo()
            }

            "10003" -> {
                videoView = splashView?.findViewById(R.id.id_splash_video)
                if (materialType == 2) {
                    splashImageView = splashView?.findViewById(R.id.id_splash_image)
                } else {
                    horImageView = splashView?.findViewById(R.id.id_splash_image)
                }
                showImageOrVideo()
            }

            else -> {
                adActionListener?.onRenderFail(
                    1,
                    "template id not match"
                )
            }
        }
    }

    /**
     * Called from renderAdIfActive each time that method gets past its checks. The countdown stops
     * on its own once the released flag is set.
     */
    fun setupSkipView() {
        val mSkipLayout = splashView?.findViewById<View>(R.id.id_skip_layout)
        val mSkipIcon = splashView?.findViewById<ImageView>(R.id.id_skip_button)
        val mSkipText = splashView?.findViewById<TextView>(R.id.id_skip_text)
        val appInfoLayout =
            splashView?.findViewById<View>(R.id.id_app_download_layout)
        // fall back to 5 seconds when the configured duration is out of range
        val duration = dataModel.adMaterial?.showDuration ?: 0
        // Durations outside 1000 to 10000 ms use 5000. For example, 800 becomes 5000, 10001
        // becomes 5000, 10000 stays 10000, and a missing value becomes 0 and then 5000.
        val showDuration = if (duration < 1000 || duration >= 10001) {
            5000
        } else {
            duration
        }
        // The returned runnable is kept so that skipping and release can cancel the pending tick.
        // hotAreaClose defaults to 3 when waterfallConfig is absent.
        skipRunnable = TemplateHelper.startSkipCountDown(
            skip = mSkipIcon,
            skipText = mSkipText,
            handler = handler,
            sizeOpt = adSlot.adPos.behavioralConfig?.enableSkipBtnSizeOpt == 1,
            hotAreaClose = dataModel.waterfallConfig?.hotAreaClose ?: 3,
            durationMs = showDuration,
            bgRes = R.drawable.splash_skip_background2,
            isDestroyed = {
                getReleasedFlag().get()
            },
            onSkip = {
                skipRunnable?.let {
                    // The stored tick is removed from the handler before onSkippedAd is reported.
                    handler.removeCallbacks(it)
                }
                adActionListener?.onSkippedAd()
            },
            onTimeOver = {
                adActionListener?.onAdTimeOver()
            }
        )

        // Lays out the skip button against the download block. The VIP ad-free button is driven by
        // the slot's behavioralConfig, and clicks on it are forwarded as onVipAdFreeClick.
        TemplateHelper.setupSkipLayout(
            container = splashView,
            skipLayout = mSkipLayout,
            downloadLayout = appInfoLayout,
            sizeOpt = adSlot.adPos.behavioralConfig?.enableSkipBtnSizeOpt == 1,
            enableVipAdFree = adSlot.adPos.behavioralConfig?.enableVipAdFree ?: 0,
            vipAdFreeBtnText = adSlot.adPos.behavioralConfig?.vipAdFreeBtnText,
            onVipClick = { adActionListener?.onVipAdFreeClick() }
        )

    }

    private fun showImageOrVideo() {
        // Records the load start time on the slot before the media load begins, whichever branch
        // is taken.
        adSlot.startLoadTime = SystemClock.elapsedRealtime()
        // The image branch calls renderAdIfActive only from Glide's onResourceReady. A failed load
        // reports onRenderFail and material load status 2; a successful load reports status 1.
        if (materialType == 1
            && horImageView != null
        ) {
            horImageView?.visibility = View.VISIBLE
            videoView?.visibility = View.GONE
            splashImageView?.visibility = View.VISIBLE
            try {
                Glide.with(activity)
                    .asBitmap().load(imageUrl)
                    .into(object : ImageTarget<Bitmap>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            AdLogger.info("SplashAd load image error")
                            adActionListener?.onRenderFail(1,
                                "SplashAd load image error $imageUrl")
                            reportMaterialLoad(FastAdType.SPLASH, materialType, 2)
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            glideAnimation: ImageTransition<in Bitmap>?
                        ) {
                            reportMaterialLoad(FastAdType.SPLASH, materialType, 1)
                            horImageView?.setImageBitmap(resource)
                            // Shows a blurred copy of the bitmap behind the image. If blurring
                            // cannot be applied, the fallback sets the default splash background.
                            BlurUtil.setBlurBackground(
                                view = splashImageView,
                                bitmap = resource,
                                fallback = {
                                    splashImageView?.setBackgroundResource(R.drawable.splash_default_background)
                                })
                            renderAdIfActive()
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
                adActionListener?.onRenderFail(
                    1,
                    "fileMaterials type is not match:$materialType"
                )
            }

        } else if (materialType == 2
            && videoView != null
        ) {
            videoView?.visibility = View.VISIBLE
            horImageView?.visibility = View.GONE
            splashImageView?.visibility = View.VISIBLE

            // Unlike the image branch, rendering does not wait here. The preview image only feeds
            // the blurred background, and renderAdIfActive runs right after the video starts
            // rendering.
            val targetView = splashImageView
            val videoPreviewUrl = fileMaterials?.videoPreviewUrl
            if (targetView != null) {
                // The default background is set directly only when materials exist and the preview
                // URL is present but empty. A null URL or null materials still go through Glide.
                if (fileMaterials != null && videoPreviewUrl != null && videoPreviewUrl.isEmpty()) {
                    splashImageView?.setBackgroundResource(R.drawable.splash_default_background)
                } else {
                    Glide.with(targetView.context)
                        .asBitmap()
                        .load(fileMaterials?.videoPreviewUrl)
                        .into(object : ImageTarget<Bitmap>() {
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                splashImageView?.setBackgroundResource(R.drawable.splash_default_background)
                            }

                            override fun onResourceReady(
                                resource: Bitmap,
                                glideAnimation: ImageTransition<in Bitmap>?
                            ) {
                                BlurUtil.setBlurBackground(
                                    view = targetView,
                                    bitmap = resource,
                                    fallback = {
                                        splashImageView?.setBackgroundResource(R.drawable.splash_default_background)
                                    }
                                )
                            }
                        })
                }
            }
            videoView?.apply {
                // The video is muted, with no progress bar and no download frame. The native item
                // is bound before render() is called.
                videoView?.setVideoMute(true)
                videoView?.setShowProgress(false)
                videoView?.setUseDownloadFrame(false)
                videoView?.setNativeItem(getNativeAd())
                videoView?.setNativeVideoListener(object : INativeVideoListener {
                    override fun onRenderingStart() {
                        AdLogger.info("baidu \u89c6\u9891\u5f00\u59cb\u64ad\u653e")
                        // If the ad was dismissed by the time playback starts, the video is
                        // stopped immediately.
                        if (isAdDismissed()) {
                            videoView?.stop()
                        }
                    }

                    override fun onCompletion() {}
                    override fun onError() {
                        AdLogger.info("baidu \u89c6\u9891\u64ad\u653e\u9519\u8bef")
                    }

                    override fun onResume() {
                        // Resuming re-renders the video view.
                        videoView?.render()
                    }

                    override fun onPause() {}
                })
                videoView?.render()
            }

            renderAdIfActive()
        } else {
            // Reached for any other material type, or when the view required by the type was not
            // found. For example, materialType 3 always lands here.
            adActionListener?.onRenderFail(
                1,
                "fileMaterials type is not match:$materialType"
            )
        }
    }

    /**
     * Returns silently once released. The activity is checked again because the Glide callback can
     * arrive after the activity has closed. If splashView is null, the skip view is still set up
     * but neither success nor failure is reported.
     */
    fun renderAdIfActive() {
        if (getReleasedFlag().get()) {
            return
        }
        if (activity.isFinishing || activity.isDestroyed) {
            adActionListener?.onRenderFail(
                1,
                "activity is null or finish"
            )
            return
        }
        setupSkipView()
        val nativeResponse = getNativeAd()
        if (splashView != null) {

            nativeResponse.registerViewForInteraction(
                splashView,
                getClickViews(),
                null,
                object : NativeResponse.AdInteractionListener {
                    override fun onADExposed() {
                        adActionListener?.onAdShow()
                    }

                    override fun onADExposureFailed(reason: Int) {
                        // The exposure failure reason is passed through as the render-fail code,
                        // with an empty message.
                        adActionListener?.onRenderFail(reason, "")
                    }

                    override fun onADStatusChanged() {}
                    override fun onAdUnionClick() {}
                    override fun onAdClick() {
                        // A click type of 0 gives ClickExtraInfo(1, false). Any non-zero click
                        // type is reported as a shake click and gives ClickExtraInfo(2, true).
                        var clickAreaType = 1
                        if (this@BDSplashAd.getClickType() != 0) {
                            reportShakeClick(FastAdType.SPLASH)
                            clickAreaType = 2
                        }
                        adActionListener?.onAdClick(
                            ClickExtraInfo(
                                clickAreaType,
                                this@BDSplashAd.getClickType() != 0
                            )
                        )
                        val interactConfig = dataModel.interactConfig
                        // A shakeTriggerDestroy value of 1 makes a click tear down the shake view
                        // through destroy.
                        if (interactConfig?.shakeTriggerDestroy == 1) {
                            destroy()
                        }
                    }

                    override fun adActReward(rewardType: Int) {}
                    override fun adActRewardSuccess() {}
                })
            // Template adaptation and onRenderSuccess happen only after the view is registered for
            // interaction.
            TemplateHelper
                .adaptTemplate(
                    activity = activity,
                    container = splashView,
                    templateId = templateId,
                    renderAction = adSlot.adCodePos.renderAction,
                    color = activity.resources.getColor(R.color.cardview_light_background)
                )
            adActionListener?.onRenderSuccess()
        }
    }

    /**
     * getAndSet makes release run once; later calls return at once. Setting the flag also makes
     * renderAdIfActive and the countdown's isDestroyed check treat the ad as gone.
     */
    fun release() {
        if (getReleasedFlag().getAndSet(true)) {
            return
        }
        animators?.first?.cancel()
        animators?.second?.cancel()
        skipRunnable?.let { handler.removeCallbacks(it) }
        videoView?.stop()
    }

    companion object
}
