/*
 * Builds and shows a splash ad from a KsNativeAd and a RenderModel, drawing either an image or a
 * video over a blurred backdrop. showAdView inflates the layout, parses the materials through
 * TemplateHelper, sets up the ad info, the slide or shake interaction area and the views for the
 * template, and then starts an asynchronous material load. Only when the Glide bitmap arrives or
 * the video player reports onReady does renderAdIfAlive start the skip countdown, register the
 * click views with the SDK and report render success. Each failure is reported through
 * onRenderFail and ends the flow. The click view map, the shake status and the released flag live
 * in BaseRenderAd, and release stops animations, pending countdown ticks and the player only once.
 */
package com.alrato.ks.half.splash

import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrato.ks.R
import com.alrato.ks.half.play.KsVideoPlayLayout
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.player.VideoPlayListener
import com.homework.fastad.common.template.TemplateHelper
import com.homework.fastad.common.tool.AppInfoLayout
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.common.tool.SlideAnimUtil
import com.homework.fastad.common.tool.AdInfoViewHelper
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.kwad.sdk.api.KsNativeAd
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import nativead.BaseRenderAd
import listener.AdActionListener
import strategy.ClickStrategy

/**
 * showAdView must run before anything else, because the lateinit activity it assigns is read later
 * by loadMaterial, renderAdIfAlive and registerAdInteraction.
 */
class KsSplashAd(
    val nativeAd: KsNativeAd?,
    private val renderModel: RenderModel,
    adSlot: AdSlot
) : BaseRenderAd(adSlot) {

    companion object

    /**
     * Assigned in showAdView only after the finishing and destroyed checks pass; the asynchronous
     * load callbacks check it again because it can finish while the material loads.
     */
    private lateinit var activity: Activity
    private var adListener: AdActionListener? = null

    private var fileMaterials: AdMaterials.FileMaterials? = null
    /**
     * In loadMaterial, 1 selects the image path and 2 the video path, and any other value fails
     * the render; the default is overwritten from the parsed material.
     */
    private var materialType = 1
    /**
     * setupTemplateViews knows only "10003" and "10001" and fails the render for any other id;
     * setupInteractView also gives "10003" a gradient background.
     */
    private var templateId = ""
    private var scaleCenterInside = false
    private var mediaUrl: String? = null

    private var splashImage: ImageView? = null
    private var horizontalImage: ImageView? = null
    private var videoLayout: KsVideoPlayLayout? = null

    /**
     * Holds the slide arrow animators so that release can cancel the first two; the view in the
     * third slot is not used here.
     */
    private var animators: Triple<ValueAnimator, ValueAnimator, View>? = null
    private var animDrawable: AnimationDrawable? = null
    /**
     * Stored so that the skip action and release can remove the countdown runnable from the
     * handler and stop any further ticks.
     */
    private var skipRunnable: Runnable? = null

    /**
     * Bound to the main looper, so countdown callbacks posted through it run on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun showAdView(activity: Activity?, adActionListener: AdActionListener?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            adActionListener?.onRenderFail(1, "activity is null or finish")
            return
        }

        this.adListener = adActionListener
        this.activity = activity
        val layoutInflater = LayoutInflater.from(activity)
        // Inflated with no parent, so the view is not attached here; setAdView hands it to the
        // base class.
        val adView = layoutInflater.inflate(R.layout.ks_splash_layout, null, false)
        // The safe cast leaves the ad view null when the layout root is not a ViewGroup, and the
        // next check reports that as a render failure.
        setAdView(adView as? ViewGroup)
        if (getAdView() == null) {
            adActionListener?.onRenderFail(1, "adView is null")
            return
        }
        val renderParams = TemplateHelper.parseMaterial(renderModel, errMsg = {
            adActionListener?.onRenderFail(1, it)
        })
        if (renderParams == null) {
            // the error was already reported through the callback
            return
        }
        this.fileMaterials = renderParams.fileMaterials
        this.materialType = renderParams.materialType
        this.mediaUrl = renderParams.materialUrl
        this.scaleCenterInside = renderParams.centerInside
        // Writes the material type onto the slot's adCodePos, where any other holder of the same
        // AdSlot can read it.
        getAdSlot().adCodePos.materialType = materialType
        this.templateId = renderParams.templateId

        // Runs before setupTemplateViews starts the asynchronous load, so the click view map is
        // filled before registerAdInteraction passes it to the SDK.
        bindAdInfoViews()
        setupTemplateViews()
    }

    private fun bindAdInfoViews() {
        val adnLogoView = getAdView()?.findViewById<ImageView>(R.id.id_adn_logo)
        AdInfoViewHelper.showAdnLogo(adnLogoView, renderModel.adnLogo)

        setupInteractView()

        val appInfoLayout = getAdView()?.findViewById<AppInfoLayout>(R.id.id_app_download_layout)
        AdInfoViewHelper.showDownloadInfo(
            appInfoLayout,
            renderModel.downloadType == 1,
            renderModel.downloadAppInfo,
            com.homework.fastad.R.color.c_A3000000
        )
    }

    private fun setupInteractView() {
        // Slide interaction needs both the global strategy switch and the ad's own
        // interactConfig.enable to equal 1; a null interactConfig turns it off.
        val slideEnable =
            AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1 &&
                    renderModel.interactConfig?.enable == 1
        // Shake needs interact type 2, a shake shield of 0 on the slot, and a click strategy for
        // SPLASH that resolves to 1.
        val shakeEnable =
            renderModel.interactConfig?.type == 2 &&
                    renderModel.isAdSlotShakeShield == 0 &&
                    ClickStrategy.resolveStrategy(
                        getAdSlot(),
                        FastAdType.SPLASH,
                        renderModel.strategyConfig
                    ) == 1
        // Because showShakeStyle already requires shakeEnable, the later checks of showShakeStyle
        // && shakeEnable behave the same as showShakeStyle alone.
        val showShakeStyle = slideEnable && shakeEnable

        val animLayout = getAdView()?.findViewById<View>(R.id.id_anim_layout)
        val openAdLayout = getAdView()?.findViewById<View>(R.id.id_open_ad_layout)
        val animFrame = getAdView()?.findViewById<ImageView>(R.id.id_anim_frame)
        val openAdTextLayout = getAdView()?.findViewById<View>(R.id.id_open_ad_text_layout)
        val openAdArrowLeft = getAdView()?.findViewById<View>(R.id.id_open_ad_anim)
        val openAdArrowRight = getAdView()?.findViewById<View>(R.id.id_open_ad_anim_1)

        // Elvis binds tighter than ==, so this reads (hotAreaHitType ?: 2) == 1. A null hit type
        // becomes 2, gives false, and only the shake frame or the open-ad text becomes clickable;
        // a value of 1 makes the whole ad view clickable.
        val defaultFullClick = renderModel.waterfallConfig?.hotAreaHitType ?: 2 == 1
        if (defaultFullClick) {
            val fullClickView = getAdView()
            fullClickView?.let { getClickViewMap()[fullClickView] = 2 }
        } else {
            if (showShakeStyle && shakeEnable) {
                animFrame?.let { getClickViewMap()[animFrame] = 2 }
            } else {
                openAdTextLayout?.let { getClickViewMap()[openAdTextLayout] = 2 }
            }
        }

        // With renderAction 1, the open-ad layout is shown unless shake style is on; with shake
        // style, the animation layout's bottom padding is halved, so 48px becomes 24px (integer
        // division, so 25px becomes 12px).
        if (getAdSlot().adCodePos.renderAction == 1) {
            if (!showShakeStyle) {
                TemplateHelper.showOpenAdLayout(openAdLayout)
            }
            if (showShakeStyle && shakeEnable) {
                animLayout?.let {
                    val bottom = it.paddingBottom
                    it.setPadding(
                        it.paddingLeft,
                        it.paddingTop,
                        it.paddingRight,
                        bottom / 2
                    )
                }
            }
        }
        if (showShakeStyle) {
            // Marks the shake interaction as active; stopShake sets the status back to 0.
            setInteractStatus(1)
            openAdLayout?.visibility = View.GONE
            animLayout?.setBackgroundResource(R.drawable.splash_slide_bg)
            animFrame?.setImageResource(R.drawable.anim_reward_shake)
            // If the frame's drawable is not an AnimationDrawable, animDrawable stays null and
            // every later start, stop and selectDrawable call on it is skipped.
            animDrawable = (animFrame?.drawable as? AnimationDrawable)
            animDrawable?.start()
            getAdView()?.findViewById<TextView>(R.id.id_anim_title)
                ?.let {
                    it.text = renderModel.interactConfig?.title ?: ""
                }
            getAdView()?.findViewById<TextView>(R.id.id_anim_desc)
                ?.let {
                    it.text = renderModel.interactConfig?.desc ?: ""
                }

            // For template 10003 this replaces the slide background set a few lines above with a
            // gradient.
            if (templateId == "10003" &&
                animLayout != null
            ) {
                animLayout.setBackgroundResource(R.drawable.interact_gradient_background)
            }
        } else {
            setDefaultInteract(true)
            animLayout?.visibility = View.GONE
            // Posted so that it runs after layout, when the text layout's measuredWidth and
            // measuredHeight are set and can size the arrow slide animation.
            openAdTextLayout?.post {
                if (openAdArrowLeft != null && openAdArrowRight != null) {
                    animators = SlideAnimUtil.startSlideAnim(
                        openAdArrowLeft,
                        openAdArrowRight,
                        openAdTextLayout.measuredWidth,
                        openAdTextLayout.measuredHeight
                    )
                }
            }
        }
    }

    private fun setupTemplateViews() {
        when (templateId) {
            "10003" -> {
                // Template 10003 uses the single id_splash_image view in two ways: with video it
                // becomes the blurred backdrop, and with an image it is the main image, so
                // splashImage stays null in that case.
                if (materialType == 2) {
                    splashImage = getAdView()?.findViewById(R.id.id_splash_image)
                } else {
                    horizontalImage = getAdView()?.findViewById(R.id.id_splash_image)
                }
                videoLayout = getAdView()?.findViewById(R.id.id_splash_video)

                loadMaterial()
            }

            "10001" -> {
                // Template 10001 shows a separate horizontal block for the image or video and
                // keeps the full-screen id_splash_image as the blurred backdrop.
                getAdView()?.findViewById<View>(R.id.id_hor_layout)?.visibility = View.VISIBLE
                horizontalImage = getAdView()?.findViewById(R.id.id_hor_image)
                if (scaleCenterInside) {
                    horizontalImage?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
                splashImage = getAdView()?.findViewById(R.id.id_splash_image)
                videoLayout = getAdView()?.findViewById(R.id.id_hor_video)

                loadMaterial()
            }

            else -> {
                adListener?.onRenderFail(1, "template id not match")
            }
        }
    }

    private fun loadMaterial() {
        // Records when loading starts on the slot, before either asynchronous load begins.
        getAdSlot().startLoadTime = SystemClock.elapsedRealtime()
        // The image path also needs an image view from the template; without one the code falls
        // through to the video check and then to the mismatch failure.
        if (materialType == 1 && horizontalImage != null) {
            horizontalImage?.visibility = View.VISIBLE
            videoLayout?.visibility = View.GONE
            splashImage?.visibility = View.VISIBLE

            // Glide is tied to the activity, and the bitmap target delivers the decoded image to
            // onBitmapReady on success or to onLoadFailed.
            Glide.with(activity).asBitmap()
                .load(mediaUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(dataSource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                        dataSource.let {
                            onBitmapReady(it, glideAnimation)
                        }
                    }

                    fun onBitmapReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                        // Reports material load result 1 here, while both failure paths report 2.
                        reportMaterialLoad(FastAdType.SPLASH, materialType, 1)
                        horizontalImage?.setImageBitmap(resource)
                        // Blurs the same bitmap into the backdrop; the lambda passed to BlurUtil
                        // sets the default splash background on the backdrop view.
                        BlurUtil.setBlurBackground(splashImage, resource) {
                            splashImage?.setBackgroundResource(R.drawable.splash_default_background)
                        }

                        // Rendering continues only from here in the image path, so the skip
                        // countdown and click registration wait until the image has arrived.
                        renderAdIfAlive()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        AdLogger.e("SplashAd load image error")
                        adListener?.onRenderFail(
                            1,
                            "SplashAd load image error $mediaUrl"
                        )
                        reportMaterialLoad(FastAdType.SPLASH, materialType, 2)
                    }
                })
        } else if (materialType == 2 && videoLayout != null) {
            horizontalImage?.visibility = View.GONE
            videoLayout?.visibility = View.VISIBLE
            splashImage?.visibility = View.VISIBLE

            // Gives the player the slot's position data before the source is set, followed by the
            // preview image shown until video frames are available.
            videoLayout?.setAdPosData(
                FastAdType.SPLASH,
                getAdSlot().adCodePos,
                getAdSlot().adPos
            )
            videoLayout?.setPreviewImageUrl(
                fileMaterials?.videoPreviewUrl
            )
            videoLayout?.setSourceUrl(
                mediaUrl,
                object : VideoPlayListener {
                    override fun onCompleted(position: Int) {
                        // Video start and end are forwarded to the native ad; the player's
                        // position value is not used.
                        nativeAd?.reportAdVideoPlayEnd()
                    }

                    override fun onError(position: Int, what: Int, extra: Int, msg: String) {
                        adListener?.onRenderFail(
                            1,
                            "video player error:$msg"
                        )
                        reportMaterialLoad(FastAdType.SPLASH, materialType, 2)
                    }

                    override fun onStart() {
                        nativeAd?.reportAdVideoPlayStart()
                    }

                    override fun onReady() {
                        reportMaterialLoad(FastAdType.SPLASH, materialType, 1)
                        // In the video path, rendering continues once the player is ready, which
                        // is the counterpart of onBitmapReady.
                        renderAdIfAlive()
                    }

                    override fun onFrameReady() {
                        // Once a frame is available, the player's first frame is blurred into the
                        // backdrop, with the same default background lambda as in the image path.
                        BlurUtil.setBlurBackground(
                            splashImage,
                            videoLayout?.firstFrameBitmap
                        ) {
                            splashImage?.setBackgroundResource(R.drawable.splash_default_background)
                        }
                    }
                }
            )
        } else {
            adListener?.onRenderFail(1, "fileMaterials type is not match:$materialType")
        }
    }

    private fun renderAdIfAlive() {
        // Material callbacks can arrive after release; the released flag stops them from starting
        // a countdown or registering views on an ad that has been torn down.
        if (releasedFlag().get()) {
            return
        }
        // The activity may have finished while the material was loading, so this case is reported
        // as a render failure instead of showing the ad.
        if (activity.isFinishing || activity.isDestroyed) {
            adListener?.onRenderFail(1, "activity is null or finish")
            return
        }
        setupSkipView()
        registerAdInteraction()
    }

    private fun setupSkipView() {
        val skipLayout = getAdView()?.findViewById<View>(R.id.id_skip_layout)
        val skipButton = getAdView()?.findViewById<View>(R.id.id_skip_button)
        val skipText = getAdView()?.findViewById<TextView>(R.id.id_skip_text)

        val openAdView = getAdView()?.findViewById<View>(R.id.id_app_download_layout)

        val adMaterial = renderModel.adMaterial
        // Values from 1000 to 10000 ms are kept and anything else falls back to 5000: 3000 stays
        // 3000, while a missing duration (0) or 15000 becomes 5000.
        val originalShowDuration = adMaterial?.showDuration ?: 0
        // durations outside 1s..10s fall back to 5s
        val showDuration =
            if (originalShowDuration in 1000..10000) {
                originalShowDuration
            } else {
                5000
            }

        // The returned runnable is stored in skipRunnable, which the onSkip lambda reads only when
        // it runs later; isDestroyed gives the countdown the released flag to check.
        skipRunnable = TemplateHelper.startSkipCountDown(
            skip = skipButton as? ImageView,
            skipText = skipText,
            handler = handler,
            sizeOpt = getAdSlot().adPos.behavioralConfig?.enableSkipBtnSizeOpt == 1,
            hotAreaClose = renderModel.waterfallConfig?.hotAreaClose ?: 3,
            durationMs = showDuration,
            bgRes = R.drawable.splash_skip_background2,
            isDestroyed = { releasedFlag().get() },
            onSkip = {
                skipRunnable?.run {
                    // Removes the countdown runnable from the handler before reporting the skip,
                    // so it does not run again after the user skips.
                    handler.removeCallbacks(this)
                }
                adListener?.onSkippedAd()
            },
            onTimeOver = {
                adListener?.onAdTimeOver()
            }
        )

        // Places the skip layout relative to the download info layout, using the same size option
        // as the countdown, and sends VIP ad-free clicks to the listener.
        TemplateHelper.setupSkipLayout(
            container = getAdView(),
            skipLayout = skipLayout,
            downloadLayout = openAdView,
            sizeOpt = getAdSlot().adPos.behavioralConfig?.enableSkipBtnSizeOpt == 1,
            enableVipAdFree = getAdSlot().adPos.behavioralConfig?.enableVipAdFree ?: 0,
            vipAdFreeBtnText = getAdSlot().adPos.behavioralConfig?.vipAdFreeBtnText
        ) {
            adListener?.onVipAdFreeClick()
        }
    }

    private fun registerAdInteraction() {
        getAdView()?.let { container ->
            nativeAd?.registerViewForInteraction(
                activity,
                container,
                getClickViewMap(),
                object : KsNativeAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, ad: KsNativeAd?) {
                        // A shake-triggered click is reported as shake and gets type 2, and any
                        // other click gets type 1; the shake flag is passed on again in
                        // ClickExtraInfo.
                        val clickType = if (isShakeClick()) {
                            reportShakeClick(FastAdType.SPLASH)
                            2
                        } else {
                            1
                        }
                        adListener?.onAdClick(ClickExtraInfo(clickType, isShakeClick(), true))

                        // With shakeTriggerDestroy set to 1, the first click turns the shake
                        // interaction off through stopShake.
                        if (renderModel.interactConfig?.shakeTriggerDestroy == 1) {
                            stopShake()
                        }
                    }

                    override fun onAdShow(ad: KsNativeAd?) {
                        adListener?.onAdShow()
                    }

                    override fun onDownloadTipsDialogShow() {
                    }

                    override fun onDownloadTipsDialogDismiss() {
                    }

                    // Returning false leaves the download confirmation to the SDK, which shows its
                    // own tips dialog.
                    override fun handleDownloadDialog(listener: DialogInterface.OnClickListener?): Boolean {
                        return false
                    }
                }
            )
        }

        // Adapts the layout to the template and render action, passing the light card background
        // color resolved from the activity's resources.
        TemplateHelper.adaptTemplate(
            activity,
            getAdView(),
            templateId,
            getAdSlot().adCodePos.renderAction,
            activity.resources.getColor(R.color.cardview_light_background)
        )
        // The base class decides whether the shake must already be off when rendering finishes,
        // and stopShake applies that before success is reported.
        if (shouldStopShake()) {
            stopShake()
        }
        // Render success is reported only here, at the end of the path that runs once the material
        // has loaded.
        adListener?.onRenderSuccess()
    }

    override fun stopShake() {
        // The stopped flag makes repeated calls, whether from a click or from the render path, do
        // nothing after the first.
        if (isShakeStopped()) {
            return
        }

        setShakeStopped(true)

        setInteractStatus(0)
        getAdView()?.findViewById<ImageView>(R.id.id_anim_frame)?.let {
            // Resource id 0 clears the frame's image before it is hidden.
            it.setImageResource(0)
            it.visibility = View.GONE
        }
        getAdView()?.findViewById<View>(R.id.id_anim_title)?.visibility = View.GONE
        getAdView()?.findViewById<View>(R.id.id_anim_desc)?.visibility = View.GONE
        animDrawable?.stop()
        // Resets the animation to its first frame after stopping it, so the next start begins from
        // the start.
        animDrawable?.selectDrawable(0)
        super.stopShake()
    }

    /**
     * Tears down the animations, the pending countdown ticks and the video player.
     */
    fun release() {
        // getAndSet makes only the first call do the teardown, and setting the flag also makes
        // renderAdIfAlive stop any load callback that arrives later.
        if (releasedFlag().getAndSet(true)) {
            return
        }

        animDrawable?.stop()
        animDrawable?.selectDrawable(0)
        animDrawable = null
        animators?.first?.cancel()
        animators?.second?.cancel()
        skipRunnable?.let {
            handler.removeCallbacks(it)
        }
        // Destroys the player after the countdown is removed; nothing in this class uses
        // videoLayout after release.
        videoLayout?.destroy()
    }
}
