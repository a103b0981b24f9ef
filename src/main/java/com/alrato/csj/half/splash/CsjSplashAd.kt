/*
 * Renders a half-screen splash ad for a TTFeedAd from a RenderModel. showAdView inflates the
 * layout, parses the materials, binds the logo, download info and interaction area (filling
 * clickViews), then starts loading an image with Glide or a video with CsjVideoPlayLayout. show()
 * runs only from a successful load callback: it starts the skip countdown, registers clickViews
 * with the SDK and reports render success. The order must be showAdView, then show through a load
 * callback, then destroy; the released flag makes show a no-op after destroy. Most failures go to
 * onRenderFail with code 1.
 */
package com.alrato.csj.half.splash

import android.animation.ValueAnimator
import android.app.Activity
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
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.alrato.csj.R
import com.alrato.csj.half.open.CsjAdSlot
import com.alrato.csj.half.open.CsjBaseTemplate
import com.alrato.csj.half.player.CsjVideoPlayLayout
import com.homework.fastad.FastAdType
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.player.VideoPlayListener
import com.homework.fastad.common.template.TemplateHelper
import com.homework.fastad.common.tool.AdViewBinder
import com.homework.fastad.common.tool.SlideAnimUtil
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger

import com.bumptech.glide.request.target.SimpleTarget as ImageTarget

import com.bumptech.glide.request.transition.Transition

import listener.AdActionListener

import strategy.ClickStrategy

/**
 * Splash template around an optional TTFeedAd; nativeAd may be null, in which case nothing is
 * registered for interaction or video reporting.
 */
class CsjSplashAd(
    val nativeAd: TTFeedAd?,
    private val renderModel: RenderModel,
    adSlot: CsjAdSlot
) : CsjBaseTemplate(adSlot) {

    /**
     * Set only in showAdView after its guard passes; show() and showImageOrVideo read it, so they
     * require showAdView to have got that far first.
     */
    private lateinit var activity: Activity
    /**
     * 1 means image and 2 means video in showImageOrVideo; any other parsed value ends in
     * onRenderFail. The default is overwritten in showAdView.
     */
    private var materialType: Int = 1
    /**
     * Holds materialUrl, which is used as the Glide image URL for images and as the video source
     * URL for videos.
     */
    private var imageUrl: String? = null
    private var mainImage: ImageView? = null
    /**
     * Applied only in template 10001, switching the main image to CENTER_INSIDE.
     */
    private var centerInside: Boolean = false
    private var videoLayout: CsjVideoPlayLayout? = null
    private var skipButton: View? = null
    private var adActionListener: AdActionListener? = null
    /**
     * View that receives a blurred copy of the bitmap or first video frame as its background, or
     * the default background when blurring falls back.
     */
    private var splashImage: ImageView? = null
    /**
     * Shake hint frame animation; stopped and reset to frame 0 on degrade and on destroy.
     */
    private var animDrawable: AnimationDrawable? = null
    /**
     * Main-looper handler that runs the skip countdown; its pending runnable is removed on skip
     * and on destroy.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var fileMaterials: AdMaterials.FileMaterials? = null
    /**
     * "10001" or "10003" selects which views are used; any other value fails rendering in
     * bindImageOrVideo.
     */
    private var templateId: String = ""
    private var skipRunnable: Runnable? = null
    /**
     * Filled by computeShakeArea from SlideAnimUtil; destroy cancels only the first two entries.
     */
    private var animators: Triple<ValueAnimator?, ValueAnimator?, Any?>? = null

    fun showAdView(activity: Activity?, adActionListener: AdActionListener?) {
        // Fails fast before any view work, so an unusable activity never reaches inflation or
        // image loading.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            adActionListener?.onRenderFail(1, "activity is null or finish")
            return
        }
        this.adActionListener = adActionListener
        this.activity = activity

        val view = LayoutInflater.from(activity).inflate(R.layout.csj_splash_layout, null, false)
        // A safe cast yields null when the inflated root is not a ViewGroup, and rendering then
        // stops with a failure.
        adView = view as? ViewGroup
        if (adView == null) {
            adActionListener?.onRenderFail(1, "adView is null")
            return
        }
        // parseMaterial reports its own failure message through the lambda; a null result ends
        // here without a second callback.
        val materials = TemplateHelper.parseMaterial(renderModel) { message ->
            adActionListener?.onRenderFail(1, message)
        } ?: return
        this.fileMaterials = materials.fileMaterials
        this.materialType = materials.materialType
        this.imageUrl = materials.materialUrl
        this.centerInside = materials.centerInside
        // Copies the type onto the shared adCodePos, which is later handed to the video layout in
        // setAdPosData.
        adSlot.adCodePos.materialType = materialType
        templateId = materials.templateId
        // Binding comes before media loading because Glide can deliver a cached bitmap
        // immediately, calling show() and registering clickViews, which must already be filled.
        bindLogoAndDownload()
        bindImageOrVideo()
    }

    private fun bindLogoAndDownload() {
        AdViewBinder.bindAdnLogo(
            adView?.findViewById(R.id.id_adn_logo),
            renderModel.adnLogo
        )
        setupInteractView()
        AdViewBinder.bindAppInfo(
            adView?.findViewById(R.id.id_app_download_layout),
            renderModel.downloadType == 1,
            renderModel.downloadAppInfo,
            com.homework.fastad.R.color.c_A3000000
        )
    }

    /**
     * Decides between the shake layout and the default one, and puts exactly one view into
     * clickViews. Example: global switch 1, interactConfig.enable 1, type 2, isAdSlotShakeShield 0
     * and strategy 1 give shakeEnable true. Type 1 makes shakeShield true, and the default layout
     * is used.
     */
    private fun setupInteractView() {
        val open = AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1
        val enable = (renderModel.interactConfig?.enable ?: 0) == 1
        val shakeShield =
            renderModel.interactConfig?.type != 2 ||
                renderModel.isAdSlotShakeShield != 0
        val shake = !shakeShield &&
            ClickStrategy.resolveStrategy(adSlot, FastAdType.SPLASH, renderModel.strategyConfig) == 1
        // Because shake already includes !shakeShield, this reduces to open && enable && shake.
        val shakeEnable = open && enable && !shakeShield && shake

        val animLayoutView = adView?.findViewById<View>(R.id.id_anim_layout)

        val defaultLayoutView = adView?.findViewById<View>(R.id.id_open_ad_layout)

        val animFrameView = adView?.findViewById<ImageView>(R.id.id_anim_frame)
        val defaultTextView = adView?.findViewById<View>(R.id.id_open_ad_text_layout)
        val animBtnLeftView = adView?.findViewById<View>(R.id.id_open_ad_anim)
        val animBtnRightView = adView?.findViewById<View>(R.id.id_open_ad_anim_1)
        // With no waterfall config the type is 2; only type 1 makes the whole adView the click
        // target.
        val hotAreaType = renderModel.waterfallConfig?.hotAreaHitType ?: 2
        val animFullScreenBtnShow = hotAreaType == 1
        if (animFullScreenBtnShow) {
            adView?.let { clickViews.add(it) }
        } else if (!shakeEnable) {
            defaultTextView?.let { clickViews.add(it) }
        } else if (shakeEnable) {
            animFrameView?.let { clickViews.add(it) }
        }

        // With renderAction 1, a shake layout keeps half its bottom padding, for example 40 px
        // becomes 20 px; otherwise the default open layout is shown.
        if (adSlot.adCodePos.renderAction == 1) {
            if (!shakeEnable) {
                TemplateHelper.showOpenAdLayout(defaultLayoutView)
            }
            if (shakeEnable) {
                animLayoutView?.setPadding(
                    animLayoutView.paddingLeft,
                    animLayoutView.paddingTop,
                    animLayoutView.paddingRight,
                    animLayoutView.paddingBottom / 2
                )
            }

        }
        if (shakeEnable) {
            // Marks shake as active for the base class; reportDegrade resets it to 0.
            shakeState = 1
            defaultLayoutView?.visibility = View.GONE
            animLayoutView?.setBackgroundResource(R.drawable.splash_slide_bg)
            animFrameView?.setImageResource(R.drawable.anim_reward_shake)
            animDrawable = animFrameView?.drawable as? AnimationDrawable
            animDrawable?.start()
            val animTitleView = adView?.findViewById<TextView>(R.id.id_anim_title)
            animTitleView?.text = renderModel.interactConfig?.title ?: ""
            val animDescView = adView?.findViewById<TextView>(R.id.id_anim_desc)
            animDescView?.text = renderModel.interactConfig?.desc ?: ""
            // Template 10003 replaces the background set a few lines above with a gradient.
            if (templateId == "10003") {
                //黄昏渐变色
                animLayoutView?.setBackgroundResource(R.drawable.interact_gradient_background)
            }
        } else {
            // With no shake, the anim layout is hidden and a slide animation runs on the default
            // text layout instead.
            isShakeHidden = true
            animLayoutView?.visibility = View.GONE
            if (defaultTextView != null) {
                // Posted so the measurement has happened; computeShakeArea reads measuredWidth and
                // measuredHeight, which are 0 before layout.
                defaultTextView.post {
                    computeShakeArea(
                        animBtnLeftView,
                        animBtnRightView,
                        this,
                        defaultTextView
                    )
                }
            }
        }
    }

    private fun bindImageOrVideo() {
        // Template 10001 shows a horizontal image or video over id_splash_image, which acts as the
        // blurred background.
        if (templateId == "10001") {
            adView?.findViewById<View>(R.id.id_hor_layout)?.visibility = View.VISIBLE
            mainImage = adView?.findViewById(R.id.id_hor_image)
            if (centerInside) {
                mainImage?.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
            splashImage = adView?.findViewById(R.id.id_splash_image)
            videoLayout = adView?.findViewById(R.id.id_hor_video)
            showImageOrVideo()

        } else if (templateId == "10003") {
            // In 10003 a video uses id_splash_image as the blur background, while an image is
            // drawn directly into it as mainImage, leaving splashImage null.
            if (materialType == 2) {
                splashImage = adView?.findViewById(R.id.id_splash_image)
            } else {
                mainImage = adView?.findViewById(R.id.id_splash_image)
            }
            videoLayout = adView?.findViewById(R.id.id_splash_video)
            showImageOrVideo()

        } else {
            // No media load starts here, so show() is never reached for an unknown template.
            adActionListener?.onRenderFail(1, "template id not match")
        }

    }

    private fun dealSkipView() {
        val skipLayout = adView?.findViewById<View>(R.id.id_skip_layout)
        skipButton = adView?.findViewById(R.id.id_skip_button)
        val skipText = adView?.findViewById<TextView>(R.id.id_skip_text)
        val downloadLayout = adView?.findViewById<View>(R.id.id_app_download_layout)
        val showTime = renderModel.adMaterial?.showDuration ?: 0
        // Durations outside 1000..10000 ms fall back to 5000; for example 0 or 12000 becomes 5000
        // and 3000 stays 3000.
        val duration = if (showTime !in 1000..10000) {
            //时长不在1~10秒内时，默认5s后跳过
            5000
        } else {
            showTime
        }
        // The countdown gets hotAreaClose, defaulting to 3, and a callback that reads released.
        // Its returned runnable is kept so skip and destroy can remove it.
        skipRunnable = TemplateHelper.startSkipCountDown(
            skipButton as? ImageView, skipText, mainHandler,
            adSlot.adPos.behavioralConfig?.enableSkipBtnSizeOpt == 1,
            renderModel.waterfallConfig?.hotAreaClose ?: 3, duration, R.drawable.splash_skip_background2,
            {
                released.get()
            },
            {
                // Removes the pending countdown runnable before reporting the skip, so it no
                // longer runs afterwards.
                skipRunnable?.let { mainHandler.removeCallbacks(it) }
                adActionListener?.onSkippedAd()
            },
            {
                adActionListener?.onAdTimeOver()
            }
        )
        TemplateHelper.setupSkipLayout(
            adView,
            skipLayout,
            downloadLayout,
            adSlot.adPos.behavioralConfig?.enableSkipBtnSizeOpt == 1,
            adSlot.adPos.behavioralConfig?.enableVipAdFree ?: 0,
            adSlot.adPos.behavioralConfig?.vipAdFreeBtnText,
            {
                adActionListener?.onVipAdFreeClick()
            }
        )

    }

    /**
     * Entry point reached from the image or video ready callbacks, not directly from showAdView.
     */
    fun show() {
        if (released.get()) {
            return
        }
        // Re-checks the activity, because loading is asynchronous and the activity may have
        // finished meanwhile.
        if (activity.isFinishing || activity.isDestroyed) {
            adActionListener?.onRenderFail(1, "activity is null or finish")
            return
        }
        // The skip countdown starts before click registration and before onRenderSuccess is
        // reported.
        dealSkipView()
        renderAdView()
    }

    private fun renderAdView() {
        val adView = this.adView
        if (adView != null) {
            // Registers the clickViews chosen in setupInteractView; the SDK callbacks below
            // forward show and click events to the listener.
            nativeAd?.registerViewForInteraction(
                adView, clickViews,
                null, null,
                object : TTNativeAd.AdInteractionListener {
                    override fun onAdShow(holder: TTNativeAd?) {
                        adActionListener?.onAdShow()
                    }

                    override fun onAdClicked(view: View?, holder: TTNativeAd?) {
                        // A click after a shake is reported as action type 2 with a separate click
                        // event; otherwise it is type 1.
                        val actionType = if (isShaked()) {
                            reportClickEvent(FastAdType.SPLASH)
                            2
                        } else {
                            1
                        }
                        adActionListener?.onAdClick(ClickExtraInfo(actionType, isShaked(), true))
                        // When the config says a shake-triggered click destroys the interaction,
                        // the shake UI is degraded after the click.
                        if (renderModel.interactConfig?.shakeTriggerDestroy == 1) {
                            reportDegrade()
                        }
                    }

                    // Same handling as onAdClicked, so creative and normal clicks report
                    // identically.
                    override fun onAdCreativeClick(view: View?, holder: TTNativeAd?) {
                        val actionType = if (isShaked()) {
                            reportClickEvent(FastAdType.SPLASH)
                            2
                        } else {
                            1
                        }
                        adActionListener?.onAdClick(ClickExtraInfo(actionType, isShaked(), true))
                        if (renderModel.interactConfig?.shakeTriggerDestroy == 1) {
                            reportDegrade()
                        }
                    }
                })
        }
        TemplateHelper.adaptTemplate(
            activity,
            adView,
            templateId,
            adSlot.adCodePos.renderAction,
            activity.resources.getColor(R.color.cardview_light_background)
        )
        // Degrades up front when the base class decides shake should not apply.
        if (shouldDegrade()) {
            reportDegrade()
        }
        adActionListener?.onRenderSuccess()
    }


    private fun showImageOrVideo() {
        // Load start time is stamped before either media type begins loading.
        adSlot.startLoadTime = SystemClock.elapsedRealtime()
        //展示图片or视频
        if (materialType == 1 && mainImage != null) {
            //图片 hor和splash用同一个图片控件
            mainImage?.visibility = View.VISIBLE
            videoLayout?.visibility = View.GONE
            splashImage?.visibility = View.VISIBLE

            // Tied to the activity through Glide.with, and loads a Bitmap so the same pixels feed
            // both the main image and the blur.
            Glide.with(activity)
                .asBitmap()
                .load(imageUrl).into(object : ImageTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // Load state 1 marks success and 2 marks failure in both the image and
                        // video paths.
                        reportLoadState(FastAdType.SPLASH, materialType, 1)
                        mainImage?.setImageBitmap(bitmap)
                        BlurUtil.setBlurBackground(splashImage, bitmap) {
                            splashImage?.setBackgroundResource(R.drawable.splash_default_background)
                        }
                        // Rendering continues only after the bitmap is set, so the ad is never
                        // registered with an empty image.
                        show()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        AdLogger.e("SplashAd load image error")
                        adActionListener?.onRenderFail(1, "SplashAd load image error： $imageUrl")
                        reportLoadState(FastAdType.SPLASH, materialType, 2)
                    }

                })

        } else if (materialType == 2 && videoLayout != null) {
            //视频
            mainImage?.visibility = View.GONE
            videoLayout?.visibility = View.VISIBLE
            splashImage?.visibility = View.VISIBLE
            videoLayout?.setAdPosData(
                FastAdType.SPLASH,
                adSlot.adCodePos,
                adSlot.adPos
            )
            videoLayout?.setPreviewImageUrl(fileMaterials?.videoPreviewUrl)
            videoLayout?.setSourceUrl(
                imageUrl,
                object : VideoPlayListener {

                    // Makes sure only one of finish or break is reported to the SDK for this
                    // playback.
                    private var reported = false
                    override fun onReady() {
                        reportLoadState(FastAdType.SPLASH, materialType, 1)
                        // Video reaches show() only once the player reports ready.
                        show()
                    }

                    override fun onError(
                        position: Int,
                        what: Int,
                        extra: Int,
                        message: String
                    ) {
                        adActionListener?.onRenderFail(1, "video player error:$message")
                        reportLoadState(FastAdType.SPLASH, materialType, 2)
                    }

                    override fun onCompleted(position: Int) {
                        if (reported) return
                        nativeAd?.customVideo?.reportVideoFinish()
                        reported = true
                    }

                    override fun onDestroyed(startTime: Int) {
                        if (reported) return
                        nativeAd?.customVideo?.reportVideoBreak(startTime)
                        reported = true
                    }

                    override fun onFrameReady() {
                        // Blurs the first decoded frame into the background, or falls back to the
                        // default background.
                        BlurUtil.setBlurBackground(splashImage, videoLayout?.firstFrameBitmap) {
                            splashImage?.setBackgroundResource(R.drawable.splash_default_background)
                        }
                    }

                    override fun onStart() {
                        nativeAd?.customVideo?.reportVideoAutoStart()
                    }
                })

        } else {
            // Reached when the type is neither 1 nor 2, or when the view for that type was not
            // found.
            adActionListener?.onRenderFail(
                1,
                "fileMaterials type is not match:$materialType"
            )
        }
    }

    /**
     * Runs once; later calls return at once because isDegraded is set first. It hides the shake
     * frame, title and description, stops the animation at frame 0 and then lets the base class
     * finish.
     */
    override fun reportDegrade() {
        if (isDegraded) {
            return
        }
        isDegraded = true
        shakeState = 0
        adView?.findViewById<ImageView>(R.id.id_anim_frame)?.let {
            it.setImageResource(0)
            it.visibility = View.GONE
        }
        adView?.findViewById<View>(R.id.id_anim_title)?.visibility = View.GONE
        adView?.findViewById<View>(R.id.id_anim_desc)?.visibility = View.GONE
        animDrawable?.stop()
        animDrawable?.selectDrawable(0)
        super.reportDegrade()
    }

    fun destroy() {
        // getAndSet makes teardown run once, and any later show() call returns early on the same
        // flag.
        if (released.getAndSet(true)) {
            return
        }
        animDrawable?.stop()
        animDrawable?.selectDrawable(0)
        animDrawable = null
        animators?.first?.cancel()
        animators?.second?.cancel()
        skipRunnable?.let {
            mainHandler.removeCallbacks(it)
        }
        // Destroying the player can trigger onDestroyed, which reports a video break unless a
        // finish was already reported.
        videoLayout?.destroy()
    }

    companion object {
        /**
         * In the companion object, so the ad instance is passed in to receive the animators;
         * nothing is stored when either slide view is missing.
         */
        private fun computeShakeArea(
            leftView: View?,
            rightView: View?,
            csjOpenAd: CsjSplashAd,
            rootView: View
        ) {
            if (leftView != null && rightView != null) {
                val triple = SlideAnimUtil.startSlideAnim(
                    leftView, rightView,
                    rootView.measuredWidth,
                    rootView.measuredHeight
                )
                csjOpenAd.animators = triple
            }
        }

    }
}
