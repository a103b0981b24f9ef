/*
 * Renders one splash ad from a RenderModel into an inflated layout: it picks an image or video
 * template, wires click, shake or slide interaction, runs a skip countdown and reports exposure.
 * showAdView inflates the view and parses materials, then runs bindLogoAndDownload (which calls
 * dealInteractionView) and selectTemplate, which reaches showImageOrVideo. Once the media is
 * ready, renderIfActive runs dealSkipView and then dealOver, which reports render success and sets
 * up exposure tracking. The fields activity, container, templateId and materialType are filled by
 * showAdView and read by all later steps, and the inherited hasDestroyed flag stops late callbacks
 * once release has run.
 */
package com.alrato.api.splash

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.alrato.api.R
import com.alrato.api.player.VideoPlayLayout
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.player.VideoPlayListener
import com.homework.fastad.common.template.TemplateHelper
import com.homework.fastad.common.tool.AdInfoViewHelper
import com.homework.fastad.common.tool.AppInfoLayout
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.common.tool.ClickBinder
import com.homework.fastad.common.tool.ReportAdnInfo
import com.homework.fastad.common.tool.ShakeAnimator
import com.homework.fastad.common.tool.ShakeHelper
import com.homework.fastad.common.tool.SlideAnimUtil
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.model.local.ShakeStartConfig
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger

import apiad.AdTemplate

import interact.InteractView
import interact.ShakeController

import motion.ClickMotion
import motion.ShakeSensorData

import listener.AdActionListener

import strategy.ClickStrategy

import display.DensityUtil as ScreenUtil

class SplashAd(apiAdModel: RenderModel, apiAdSlot: AdSlot) :
    AdTemplate(apiAdModel, apiAdSlot) {
    /**
     * Assigned only in showAdView; the interaction, render and Glide code all read it, so calling
     * them before showAdView throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    /**
     * Stays null until showAdView inflates the layout; every findViewById in this class goes
     * through it.
     */
    private var container: ViewGroup? = null

    private var actionListener: AdActionListener? = null

    /**
     * 1 selects the image branch and 2 the video branch in showImageOrVideo; any other value makes
     * rendering fail.
     */
    private var materialType = 1
    /**
     * Only "10001" and "10003" match in selectTemplate; "10003" also changes the shake background
     * in dealInteractionView.
     */
    private var templateId: String = ""
    private var fileMaterials: AdMaterials.FileMaterials? = null
    /**
     * Holds the material URL; it is loaded as a bitmap for images and passed as the video source
     * for videos.
     */
    private var imageUrl: String? = null
    /**
     * Applied only by the "10001" template, which switches its image to CENTER_INSIDE.
     */
    private var centerInside = false

    // 图片
    private var imageView: ImageView? = null
    /**
     * Receives a blurred copy of the loaded bitmap or of the first video frame, or the default
     * background if blurring fails.
     */
    private var backgroundImage: ImageView? = null

    // 视频
    private var videoLayout: VideoPlayLayout? = null

    /**
     * Runs the skip countdown on the main thread; release removes skipRunnable from it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set from SlideAnimUtil.startSlideAnim on the no-interaction path; release casts the first
     * two entries to ValueAnimator and cancels them.
     */
    private var animators: Triple<*, *, *>? = null

    private var animDrawable: AnimationDrawable? = null

    /**
     * The countdown runnable returned by TemplateHelper.startSkipCountDown, kept so that a skip or
     * release can remove it from handler.
     */
    private var skipRunnable: Runnable? = null

    // 摇一摇
    private var shakeController: ShakeHelper? = null
    /**
     * At most one of shakeController and shakeHelper is set, depending on the resolved shake type;
     * release calls release on whichever exists.
     */
    private var shakeHelper: ShakeAnimator? = null

    /**
     * Exposure tracker created in dealOver; it fires onAdShow and is released in release.
     */
    private var overHelper: InteractView? = null

    /** The splash view (inflated by showAdView), for the holder to put on the page. */
    fun getAdView(): ViewGroup? = container

    /**
     * Runs the shake controller's click handling, then notifies the listener, then sends the click
     * report URLs. A non-null accData marks the click as shake-triggered in ClickExtraInfo, and
     * clickType is forwarded unchanged.
     */
    private fun reportClick(
        activity: Activity,
        clickType: Int,
        jumpType: Int = 9,
        clickMotion: ClickMotion? = null,
        accData: ShakeSensorData? = null
    ) {
        ShakeController.handleClick(activity, apiAdModel, apiAdSlot)
        actionListener?.onAdClick(
            ClickExtraInfo(
                clickType,
                accData != null
            )
        )
        ReportAdnInfo.reportClick(apiAdModel.reportInfo?.click)
    }

    /**
     * Fails at once, with code 1, if the activity is null, finishing or destroyed, so nothing is
     * inflated for a dead page.
     */
    fun showAdView(activity: Activity?, adActionListener: AdActionListener?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            adActionListener?.onRenderFail(1, "activity is null or finish")
            return
        }
        this.actionListener = adActionListener
        this.activity = activity
        // Inflated with no parent; the holder gets it through getAdView and attaches it to the
        // page.
        val view = LayoutInflater.from(activity).inflate(R.layout.splash_layout, null, false)
        container = view as? ViewGroup
        if (container == null) {
            adActionListener?.onRenderFail(1, "splashView is null")
            return
        }

        // parseMaterial reports its own error text through the lambda and returns null, and then
        // the method returns without binding anything.
        val materials =
            TemplateHelper.parseMaterial(apiAdModel) {
                adActionListener?.onRenderFail(
                    1,
                    it
                )
            }
                ?: return

        fileMaterials = materials.fileMaterials
        materialType = materials.materialType
        imageUrl = materials.materialUrl
        centerInside = materials.centerInside
        // Copied onto the slot's ad code position so that later slot-based reporting carries the
        // parsed material type.
        apiAdSlot.adCodePos.materialType = materialType
        templateId = materials.templateId
        // Interaction views are bound before the media starts loading, so they are already in
        // place when renderIfActive runs.
        bindLogoAndDownload()
        selectTemplate()
    }

    /**
     * Shows the ad network logo, sets up interaction, then fills the app download info; download
     * info is marked as a download only when downloadType is 1.
     */
    fun bindLogoAndDownload() {
        AdInfoViewHelper.showAdnLogo(container?.findViewById<ImageView>(R.id.id_adn_logo), apiAdModel.adnLogo)

        dealInteractionView()

        AdInfoViewHelper.showDownloadInfo(
            container?.findViewById<AppInfoLayout>(R.id.id_app_download_layout),
            apiAdModel.downloadType == 1,
            apiAdModel.downloadAppInfo,
            com.homework.fastad.R.color.c_A3000000
        )
    }

    fun dealInteractionView() {
        // Interaction needs both the global switch and the ad's own interactConfig enable set to
        // 1. With both on, type 2 (and no shake shield on the slot) gives shake, type 1 gives
        // slide, and anything else gives a plain click with the slide hint animation.
        val isStrategy =
            AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1 && apiAdModel.interactConfig?.enable == 1
        val shake =
            isStrategy && apiAdModel.interactConfig?.type == 2 && apiAdModel.isAdSlotShakeShield == 0
        val slide = isStrategy && apiAdModel.interactConfig?.type == 1
        // True when either interaction is active, and it selects the first branch of the when
        // below.
        val ironSource = shake || slide

        val animLayout = container?.findViewById<View>(R.id.id_anim_layout)
        val slideStatic = container?.findViewById<View>(R.id.id_open_ad_layout)
        val animFrame = container?.findViewById<ImageView>(R.id.id_anim_frame)
        val slideForeground = container?.findViewById<View>(R.id.id_open_ad_text_layout)
        val slide1 = container?.findViewById<View>(R.id.id_open_ad_anim)
        val slide2 = container?.findViewById<View>(R.id.id_open_ad_anim_1)

        // With hotAreaHitType 1 the whole container takes clicks; otherwise only the shake frame
        // or the open-ad text area does.
        var hotAreaClick = false
        apiAdModel.waterfallConfig?.let { waterfallConfig ->
            hotAreaClick = waterfallConfig.hotAreaHitType == 1
        }

        if (hotAreaClick) {
            ClickBinder.bindClick(container) { clickMotion ->
                reportClick(activity, 1, 0, clickMotion)
            }
        } else {
            // Because shake implies ironSource, this branch is taken exactly when shake is on;
            // clicks then go to the shake animation frame.
            if (ironSource && shake) {
                ClickBinder.bindClick(animFrame) { clickMotion ->
                    reportClick(activity, 1, 0, clickMotion)
                }
            } else {
                ClickBinder.bindClick(slideForeground) { clickMotion ->
                    reportClick(activity, 1, 1, clickMotion)
                }
            }
        }

        //策略优先级：摇一摇 -> 滑一滑 -> 点击
        val isFull = apiAdSlot.adCodePos.renderAction == 1
        // A full render with no interaction shows the static open-ad layout as the click target.
        if (isFull && !ironSource) {
            TemplateHelper.showOpenAdLayout(slideStatic)
        }

        // Halves only the bottom padding for shake in a full render, for example 40px becomes
        // 20px.
        if (isFull && ironSource && shake) {
            animLayout?.setPadding(
                animLayout.paddingLeft,
                animLayout.paddingTop,
                animLayout.paddingRight,
                animLayout.paddingBottom / 2
            )
        }

        when {
            ironSource -> {
                if (shake) {
                    // hide slide static view
                    slideStatic?.visibility = View.GONE
                    // set bg and drawable
                    animLayout?.setBackgroundResource(R.drawable.splash_slide_bg)
                    animFrame?.setImageResource(R.drawable.anim_reward_shake)

                    // Type 0 uses ShakeAnimator; any other value is handed to ShakeHelper as its
                    // mode. In both cases the end callback clears the frame and hides the shake
                    // layout.
                    val shakeType =
                        ClickStrategy.resolveStrategy(apiAdSlot, FastAdType.SPLASH, apiAdModel.strategyConfig)
                    if (shakeType == 0) {
                        shakeHelper = ShakeAnimator(
                            activity,
                            apiAdModel.interactConfig,
                            container,
                            { accData -> reportClick(activity, 2, 3, null, accData) }
                        ) {
                            animFrame?.setImageResource(0)
                            animLayout?.visibility = View.GONE
                        }.start()
                    } else {
                        shakeController = ShakeHelper(
                            activity,
                            container,
                            ShakeStartConfig(
                                FastAdType.SPLASH,
                                apiAdSlot,
                                apiAdModel.interactConfig,
                                apiAdModel.strategyConfig?.clickStrategyConfig
                            ),
                            shakeType,
                            { accData -> reportClick(activity, 2, 3, null, accData) }
                        ) {
                            animFrame?.setImageResource(0)
                            animLayout?.visibility = View.GONE
                        }.start()
                    }

                    // The cast gives null if the drawable set above is not frame-based, and then
                    // start is skipped.
                    animDrawable = animFrame?.drawable as? AnimationDrawable
                    animDrawable?.start()


                    container?.findViewById<TextView>(R.id.id_anim_title)?.apply {
                        text = apiAdModel.interactConfig?.title ?: ""
                    }

                    container?.findViewById<TextView>(R.id.id_anim_desc)?.apply {
                        text = apiAdModel.interactConfig?.desc ?: ""
                    }
                } else if (slide) {
                    // hide shake view, show slide static view
                    animLayout?.visibility = View.GONE
                    // Slide mode reuses the static open-ad layout as its hint instead of the shake
                    // animation.
                    slideStatic?.visibility = View.VISIBLE

                    // set height
                    slideStatic?.layoutParams?.height = ScreenUtil.dp2px(50f)

                    // set margin bottom
                    container?.post {
                        (slideStatic?.layoutParams as? RelativeLayout.LayoutParams)?.bottomMargin =
                            (container?.height ?: 0) / 8 - ScreenUtil.dp2px(50f / 2)

                        // Setting the same params again asks the view to re-layout with the new
                        // margin.
                        slideStatic?.layoutParams = slideStatic?.layoutParams
                    }

                    container?.findViewById<View>(R.id.id_splash_slide_background)?.visibility =
                        View.VISIBLE

                    val title = apiAdModel.interactConfig?.title ?: ""
                    val description = apiAdModel.interactConfig?.desc ?: ""
                    // The title and description share one TextView on two lines. For title "Go"
                    // and description "Open" the text is "Go\nOpen" (length 7): the 14dp span
                    // covers 0 to 2, and the 10dp span covers 3 to 7, which skips the newline.
                    val titleDesc = "$title\n$description"
                    val spannableString = SpannableString(titleDesc)
                    val titleSize = ScreenUtil.dp2px(14f)
                    spannableString.setSpan(
                        AbsoluteSizeSpan(titleSize),
                        0,
                        title.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val descSize = ScreenUtil.dp2px(10f)
                    spannableString.setSpan(
                        AbsoluteSizeSpan(descSize),
                        title.length + 1,
                        titleDesc.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    container?.findViewById<TextView>(R.id.id_open_ad_text_true)?.apply {
                        text = spannableString
                        (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                            marginEnd = ScreenUtil.dp2px(3f)
                            // Here layoutParams is the TextView's property, and assigning the
                            // modified params back makes the new end margin take effect.
                            layoutParams = this
                        }
                    }

                    // Sensitivity defaults to 1 and the maximum angle to 60 when the config omits
                    // them; the area reported by the slide becomes the click type.
                    ClickBinder.bindSlide(
                        apiAdModel.interactConfig?.sensitivity ?: 1,
                        container,
                        hotAreaClick,
                        apiAdModel.interactConfig?.maxInteractAngle ?: 60
                    ) { clickMotion, area ->
                        reportClick(activity, area, 4, clickMotion)
                    }
                }
                // For template "10003" the shake layout gets a gradient background in place of the
                // default one set above.
                if (templateId == "10003" && !slide) {
                    animLayout?.setBackgroundResource(R.drawable.interact_gradient_background)
                }
            }
            else -> {
                // hide shake view
                animLayout?.visibility = View.GONE
                // Posted so that measuredWidth and measuredHeight are non-zero when the slide
                // animation is sized; the animators are kept for release to cancel.
                slideForeground?.post {
                    if (slide1 != null && slide2 != null) {
                        animators =
                            SlideAnimUtil.startSlideAnim(
                                slide1,
                                slide2,
                                slideForeground.measuredWidth,
                                slideForeground.measuredHeight
                            )
                    }
                }
            }
        }
    }

    /**
     * Reached only from renderIfActive once the media is ready. It adapts the layout to the
     * template and render action, reports render success, and only then arms exposure tracking,
     * which calls onAdShow.
     */
    fun dealOver() {
        TemplateHelper.adaptTemplate(
            activity,
            container,
            templateId,
            apiAdSlot.adCodePos.renderAction,
            activity.resources.getColor(R.color.white)
        )
        this.actionListener?.onRenderSuccess()

        container?.let { group ->
            val helper = InteractView(
                FastAdType.SPLASH,
                group,
                apiAdSlot.adCodePos
            )
            overHelper = helper
            helper.setOnExposure { this.actionListener?.onAdShow() }
        }
    }

    fun selectTemplate() {
        // "10001" shows the horizontal layout with a separate image and blurred backdrop; "10003"
        // uses the full-screen image view as the backdrop for video or as the main image
        // otherwise.
        when (templateId) {
            "10001" -> {
                container?.findViewById<View>(R.id.id_hor_layout)?.visibility = View.VISIBLE
                imageView = container?.findViewById(R.id.id_hor_image)
                if (centerInside) {
                    imageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
                backgroundImage = container?.findViewById(R.id.id_splash_image)
                videoLayout = container?.findViewById(R.id.id_hor_video)
                showImageOrVideo()
            }
            "10003" -> {
                // For video the full-screen image view is only the blurred backdrop, so imageView
                // stays null here.
                if (materialType == 2) {
                    backgroundImage = container?.findViewById(R.id.id_splash_image)
                } else {
                    imageView = container?.findViewById(R.id.id_splash_image)
                }
                videoLayout = container?.findViewById(R.id.id_splash_video)
                showImageOrVideo()
            }
            else -> {
                actionListener?.onRenderFail(1, "template id not match")
            }
        }
    }

    /**
     * Records the load start time on the slot before loading, then reports result 1 on success or
     * 2 on failure through reportLoadResult.
     */
    private fun showImageOrVideo() {
        apiAdSlot.startLoadTime = SystemClock.elapsedRealtime()
        when {
            // The view must also exist; for example "10003" with type 2 leaves imageView null, so
            // the video branch is the only one that can match.
            materialType == 1 && imageView != null -> {
                imageView?.visibility = View.VISIBLE
                videoLayout?.visibility = View.GONE
                backgroundImage?.visibility = View.VISIBLE
                Glide.with(activity).asBitmap()
                    .load(imageUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            reportLoadResult(
                                FastAdType.SPLASH,
                                materialType,
                                1
                            )
                            imageView?.setImageBitmap(resource)
                            // If blurring fails, the lambda puts the default splash background on
                            // the backdrop instead.
                            BlurUtil.setBlurBackground(backgroundImage, resource) {
                                backgroundImage?.setBackgroundResource(
                                    R.drawable.splash_default_background
                                )
                            }
                            // Rendering continues only if the ad was not released while the bitmap
                            // loaded.
                            renderIfActive()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            AdLogger.e("SplashAd load image error")
                            actionListener?.onRenderFail(
                                1,
                                "SplashAd load image error $imageUrl"
                            )
                            reportLoadResult(
                                FastAdType.SPLASH,
                                materialType,
                                2
                            )
                        }
                    })
            }
            // Before the source is set, the player is given its position data, preview image and
            // play-report URLs so that it can report playback.
            materialType == 2 && videoLayout != null -> {
                imageView?.visibility = View.GONE
                videoLayout?.visibility = View.VISIBLE
                backgroundImage?.visibility = View.VISIBLE
                videoLayout?.setAdPosData(
                    FastAdType.SPLASH,
                    apiAdSlot.adCodePos,
                    apiAdSlot.adPos
                )
                videoLayout?.setPreviewImageUrl(fileMaterials?.videoPreviewUrl)
                videoLayout?.setVideoPlayReportUrls(
                    apiAdModel.reportInfo?.videoPlay,
                    apiAdModel.adnId,
                    FastAdType.SPLASH
                )
                // onReady continues rendering like an image load, while onError fails the render
                // and reports load result 2.
                videoLayout?.setSourceUrl(imageUrl, object : VideoPlayListener {
                    override fun onReady() {
                        reportLoadResult(
                            FastAdType.SPLASH,
                            materialType,
                            1
                        )
                        renderIfActive()
                    }

                    override fun onError(
                        position: Int,
                        what: Int,
                        extra: Int,
                        message: String
                    ) {
                        actionListener?.onRenderFail(1, "video player error:$message")
                        reportLoadResult(
                            FastAdType.SPLASH,
                            materialType,
                            2
                        )
                    }

                    // The first decoded frame supplies the blurred backdrop, with the default
                    // background if blurring fails.
                    override fun onFrameReady() {
                        BlurUtil.setBlurBackground(backgroundImage, videoLayout?.firstFrameBitmap) {
                            backgroundImage?.setBackgroundResource(R.drawable.splash_default_background)
                        }
                    }
                })
            }
            else -> {
                // Reached for an unknown material type, or when the template did not provide the
                // view that the type needs.
                actionListener?.onRenderFail(
                    1,
                    "fileMaterials type is not match:$materialType"
                )
            }
        }
    }

    /**
     * The show duration must be within 1000 to 10000 ms, otherwise 5000 is used: 0 or 12000 become
     * 5000, and 3000 stays 3000.
     */
    fun dealSkipView() {
        val skipButton = container?.findViewById<View>(R.id.id_skip_layout)
        val skip = container?.findViewById<ImageView>(R.id.id_skip_button)
        val skipText = container?.findViewById<TextView>(R.id.id_skip_text)
        val dowloadButton = container?.findViewById<View>(R.id.id_app_download_layout)
        var skipDuration =
            apiAdModel.adMaterial?.showDuration ?: 0
        skipDuration =
            if (skipDuration !in 1000..10000) 5000 else skipDuration
        // The countdown checks hasDestroyed before acting. A skip removes the pending runnable
        // before calling onSkippedAd, and running out calls onAdTimeOver; the close hot area
        // defaults to 3.
        skipRunnable = TemplateHelper.startSkipCountDown(
            skip,
            skipText,
            handler,
            apiAdSlot.adPos.behavioralConfig?.enableSkipBtnSizeOpt == 1,
            apiAdModel.waterfallConfig?.hotAreaClose ?: 3,
            skipDuration,
            R.drawable.splash_skip_background2,
            { hasDestroyed.get() },
            {
                skipRunnable?.let {
                    handler.removeCallbacks(it)
                }
                actionListener?.onSkippedAd()
            }, {
                actionListener?.onAdTimeOver()
            })

        // Places the skip button next to the download layout and, when the slot enables it, shows
        // a VIP ad-free button whose click calls onVipAdFreeClick.
        TemplateHelper.setupSkipLayout(
            container,
            skipButton,
            dowloadButton,
            apiAdSlot.adPos.behavioralConfig?.enableSkipBtnSizeOpt == 1,
            apiAdSlot.adPos.behavioralConfig?.enableVipAdFree ?: 0,
            apiAdSlot.adPos.behavioralConfig?.vipAdFreeBtnText
        ) {
            actionListener?.onVipAdFreeClick()
        }
    }

    /**
     * getAndSet makes release run only once, and it also stops later renderIfActive and countdown
     * callbacks from acting.
     */
    fun release() {
        if (hasDestroyed.getAndSet(true)) {
            return
        }
        animDrawable?.stop()
        // Resets the frame animation to its first frame before the reference is dropped.
        animDrawable?.selectDrawable(0)
        animDrawable = null
        (animators?.first as ValueAnimator?)?.cancel()
        (animators?.second as ValueAnimator?)?.cancel()
        skipRunnable?.let { handler.removeCallbacks(it) }
        videoLayout?.destroy()
        shakeController?.release()
        shakeHelper?.release()
        overHelper?.release()
    }

    /**
     * Ignores loads that finish after release; if the activity has finished in the meantime it
     * reports a render failure instead, and otherwise it starts the skip countdown before the
     * exposure setup in dealOver.
     */
    fun renderIfActive() {
        if (hasDestroyed.get()) {
            return
        }
        if (activity.isFinishing || activity.isDestroyed) {
            actionListener?.onRenderFail(1, "activity is null or finish")
        } else {
            dealSkipView()
            dealOver()
        }
    }

    companion object
}
