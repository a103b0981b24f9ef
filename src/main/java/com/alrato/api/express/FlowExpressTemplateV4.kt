/*
 * Renders a feed ad from a RenderModel into an inflated layout. render inflates the view, sizes it
 * from the slot and starts loading the material: a bitmap through Glide or a video through
 * VideoPlayLayout. When that material is ready, reportRenderSuccess binds the shake interaction,
 * description, logo and optional hot-area click, then notifies the listener and attaches exposure
 * tracking. Shake input comes from either a ShakeAnimator or a ShakeHelper, chosen by a resolved
 * strategy. downgrade can swap an idle ShakeHelper for a ShakeAnimator fallback, and destroy sets
 * the shared destroyed flag that the image callback also reads.
 */
package com.alrato.api.express

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.alrato.api.R
import com.alrato.api.player.VideoPlayLayout
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.player.VideoPlayListener
import com.homework.fastad.common.template.FlowRenderHelper
import com.homework.fastad.common.tool.AdViewTool
import com.homework.fastad.common.tool.AdnLogoHelper
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.common.tool.ClickBinder
import com.homework.fastad.common.tool.ShakeAnimator
import com.homework.fastad.common.tool.ShakeHelper
import com.homework.fastad.model.local.ShakeStartConfig
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdThreadUtils
import com.homework.fastad.util.AlraToKtUtil
import strategy.ClickStrategy
import display.DensityUtil as DisplayUtil
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import interact.InteractView
import motion.ShakeSensorData
import listener.RenderListener

/**
 * 信息流模板V4：图片/视频素材 + 摇一摇互动 + 热区点击
 */
class FlowExpressTemplateV4(
        apiAdModel: RenderModel,
        apiAdSlot: AdSlot
) : BaseExpressTemplate(apiAdModel, apiAdSlot) {

    /**
     * Filled by calculateRenderSize during render and 0 before it, so any size derived from
     * renderHeight must be computed after that call.
     */
    private var renderWidth = 0
    private var renderHeight = 0
    private var videoPlayLayout: VideoPlayLayout? = null
    /**
     * showInteract sets at most one of these two, depending on the shake strategy; downgrade can
     * release the helper and replace it with an animator.
     */
    private var interactController: ShakeAnimator? = null
    private var shakeController: ShakeHelper? = null
    private var shakeAnimation: AnimationDrawable? = null
    /**
     * True only when hotAreaHitType is 1; a missing waterfall config falls back to 2, which leaves
     * hot-area clicks off.
     */
    private val hotAreaEnabled: Boolean = (apiAdModel.waterfallConfig?.hotAreaHitType ?: 2) == 1

    override fun onVisibilityChanged(visibility: Int) {
    }

    /**
     * The order matters: the root view must be set before renderMaterial looks up child views, and
     * the render size must be computed before the image and shake icon are sized from
     * renderHeight. Success is reported later, asynchronously, once the material loads.
     */
    override fun render(activity: Activity, renderListener: RenderListener?) {
        super.render(activity, renderListener)
        val view = LayoutInflater.from(activity).inflate(R.layout.flow_express_v4_layout, null)
        setRootView(view)
        calculateRenderSize()
        renderMaterial()
    }

    /**
     * Acts only when a ShakeHelper exists and is not currently running. It releases the helper,
     * starts a ShakeAnimator with the same shake and cancel callbacks, and switches it to
     * fallback. super.downgrade is called only in that branch, so an animator-based or active
     * shake is left unchanged.
     */
    override fun downgrade() {
        if (shakeController != null && shakeController?.isRunning != true) {
            shakeController?.setListener(null)
            shakeController?.release()
            shakeController = null
            val interactAreaView = rootView()?.findViewById<View>(R.id.id_ad_interact_area)
            val interactView = rootView()?.findViewById<ImageView>(R.id.id_ad_interact)
            interactController = ShakeAnimator(
                    activityContext(),
                    renderModel().interactConfig,
                    rootView(),
                    { data -> handleInteract(2, 3, accData = data) },
                    {
                        // Cancelling the shake clears the icon and hides the whole interact area.
                        interactView?.setImageResource(0)
                        interactAreaView?.visibility = View.GONE
                    }
            ).start()?.fallback()
            super.downgrade()
        }
    }

    override fun destroy() {
        // getAndSet makes teardown run once; later calls return at once, and the image callback
        // reads the same flag to drop late bitmaps.
        if (destroyedFlag().getAndSet(true)) {
            return
        }
        super.destroy()
        // Stopping the animation and selecting frame 0 before dropping the reference leaves the
        // drawable on its first frame.
        shakeAnimation?.stop()
        shakeAnimation?.selectDrawable(0)
        shakeAnimation = null
        videoPlayLayout?.destroy()
        interactController?.release()
        shakeController?.release()
    }

    /**
     * The shake UI appears only if the global interact switch is 1, the model's interact config
     * has enable 1 and type 2, and the slot's shake shield is 0; in every other case nothing is
     * shown.
     */
    private fun showInteract() {
        val interactConfig = renderModel().interactConfig
        val hasInteract = AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1 &&
            interactConfig != null && interactConfig.enable == 1
        val hasInteractShake = hasInteract &&
            interactConfig != null && interactConfig.type == 2 &&
            renderModel().isAdSlotShakeShield == 0

        if (hasInteractShake) {
            val interactAreaView = rootView()?.findViewById<View>(R.id.id_ad_interact_area)
            val interactView = rootView()?.findViewById<ImageView>(R.id.id_ad_interact)
            val interactTextView = rootView()?.findViewById<TextView>(R.id.id_ad_interact_text)
            interactAreaView?.visibility = View.VISIBLE
            interactView?.apply {
                val layoutParams = layoutParams
                // Integer division happens before the multiply. For example, renderHeight 250
                // gives 240 / 8 * 3 = 90 px, and renderHeight 100 gives 90 / 8 = 11, times 3 = 33.
                layoutParams.height = (renderHeight - 10) / 8 * 3
                layoutParams.width = (renderHeight - 10) / 8 * 3
                setImageResource(R.drawable.anim_flow_shake)
                // If the resource is not an AnimationDrawable, the cast yields null and the
                // animation is simply not started.
                shakeAnimation = drawable as? AnimationDrawable
                shakeAnimation?.start()
                val adType = FastAdType.FLOW
                val shakeStrategy = ClickStrategy.resolveStrategy(adSlot(), adType, renderModel().strategyConfig)
                // Strategy 0 uses the simpler ShakeAnimator; any other value is passed on to
                // ShakeHelper together with a ShakeStartConfig built from the slot and the
                // click-strategy config.
                if (shakeStrategy == 0) {
                    // Both branches hand the same sensor data to handleInteract with the same
                    // arguments, so the shake event is reported identically whichever controller
                    // detects it.
                    val shakeCallback: (ShakeSensorData) -> Unit = { data ->
                        handleInteract(2, 3, accData = data)
                    }
                    val cancelCallback: () -> Unit = {
                        interactView?.setImageResource(0)
                        interactAreaView?.visibility = View.GONE
                    }
                    interactController = ShakeAnimator(activityContext(), renderModel().interactConfig, rootView(), shakeCallback, cancelCallback).start()
                } else {
                    val config = ShakeStartConfig(adType, adSlot(), renderModel().interactConfig, renderModel().strategyConfig?.clickStrategyConfig)
                    val shakeCallback: (ShakeSensorData) -> Unit = { data ->
                        handleInteract(2, 3, accData = data)
                    }
                    val cancelCallback: () -> Unit = {
                        interactView?.setImageResource(0)
                        interactAreaView?.visibility = View.GONE
                    }
                    shakeController = ShakeHelper(activityContext(), rootView(), config, shakeStrategy, shakeCallback, cancelCallback).start()
                }
            }
            if (interactTextView != null) {
                interactTextView.visibility = View.VISIBLE
                interactTextView.text = "摇动了解更多"
            }
        }
    }

    private fun calculateRenderSize() {
        // The slot's width and height pass through computeSize, and the returned pair is unpacked
        // into renderWidth and renderHeight.
        val renderSizeData = AdViewTool.computeSize(adSlot().width, adSlot().height, 80f)
        renderWidth = renderSizeData.first
        renderHeight = renderSizeData.second
    }

    /**
     * Reached from the image-ready and video-ready callbacks. Interaction and info views are bound
     * before the listener hears of success, and onShow fires only later, through the InteractView
     * exposure callback.
     */
    private fun reportRenderSuccess() {
        renderInteractAndInfo()
        renderListener()?.onAdRenderSuccess(rootView())
        rootView()?.let { view ->
            setInteractView(InteractView(FastAdType.FLOW, view, adSlot().adCodePos))
            interactView()?.setOnExposure {
                renderListener()?.onShow()
            }
        }
    }

    /**
     * If there is no usable material or the activity is already destroyed, the method reports an
     * error and returns without calling reportLoad. Otherwise fileType 1 takes the image path, and
     * any other value is treated as video.
     */
    private fun renderMaterial() {
        val fileMaterial = AlraToKtUtil.pickFileMaterial(renderModel().adMaterial?.fileList)
        if (fileMaterial == null) {
            renderListener()?.onError(1, "图片和视频皆无")
            return
        }
        if (AdThreadUtils.isActivityDestroyed(activityContext())) {
            renderListener()?.onError(1, "加载图片页面被销毁")
            return
        }
        // The load start time is stamped just before the material request begins.
        adSlot().startLoadTime = SystemClock.elapsedRealtime()
        val imageView = rootView()?.findViewById<ImageView>(R.id.id_ad_image)
        videoPlayLayout = rootView()?.findViewById(R.id.id_ad_video)
        val blurView = rootView()?.findViewById<ImageView>(R.id.id_ad_blur)
        
        if (fileMaterial.fileType == 1) {
            adSlot().adCodePos.materialType = 1
            videoPlayLayout?.visibility = View.GONE
            imageView?.apply {
                // Example: with renderHeight 250 and 10 dp equal to 30 px, height is 220 and width
                // is 220 * 3 / 4 = 165.
                val height = renderHeight - DisplayUtil.dp2px(10f)
                val width = height * 3 / 4
                Glide.with(activityContext())
                        .asBitmap()
                        .load(fileMaterial.url)
                        .override(width, height)
                        .downsample(DownsampleStrategy.AT_LEAST)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                    resource: Bitmap, transition: Transition<in Bitmap>?
                            ) {
                                // Glide can deliver after destroy; the flag check drops the bitmap
                                // so that no load or success is reported for a torn-down template.
                                if (destroyedFlag().get()) {
                                    return
                                }
                                reportLoad(FastAdType.FLOW, 1, 1)
                                this@apply.setImageBitmap(resource)
                                // The same bitmap also feeds the blurred backdrop behind the
                                // image.
                                BlurUtil.setBlurBackground(blurView, resource)
                                reportRenderSuccess()
                            }

                            // A failed image load reports an error and load result 2; render
                            // success is never reported on this path.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                renderListener()?.onError(1, "图片加载失败")
                                reportLoad(FastAdType.FLOW, 1, 2)
                            }
                        })
            }
        } else {
            // Video path: the image view is hidden and the video layout gets the position data,
            // preview image, play report URLs and source URL.
            adSlot().adCodePos.materialType = 2
            imageView?.visibility = View.GONE
            videoPlayLayout?.apply {
                setAdPosData(FastAdType.FLOW, adSlot().adCodePos, adSlot().adPos)
                setPreviewImageUrl(fileMaterial.videoPreviewUrl)
                setVideoPlayReportUrls(
                        renderModel().reportInfo?.videoPlay, renderModel().adnId, FastAdType.FLOW)
                setSourceUrl(fileMaterial.url, object : VideoPlayListener {
                    // Readiness of the video player counts as render success, reported in the same
                    // order as on the image path.
                    override fun onReady() {
                        reportLoad(FastAdType.FLOW, 2, 1)
                        reportRenderSuccess()
                    }

                    // The backdrop is blurred from the layout's first frame once that frame is
                    // available, separately from readiness.
                    override fun onFrameReady() {
                        BlurUtil.setBlurBackground(blurView, firstFrameBitmap)
                    }

                    override fun onError(position: Int, what: Int, extra: Int,
                            errorMessage: String) {
                        renderListener()?.onError(1, "video player error")
                        reportLoad(FastAdType.FLOW, 2, 2)
                    }
                })
            }
        }
    }

    /**
     * The interaction is shown before the description, logo and click binding.
     */
    private fun renderInteractAndInfo() {
        showInteract()
        showRightInfo()
    }

    private fun showRightInfo() {
        val descriptionTextView = rootView()?.findViewById<TextView>(R.id.id_ad_description)
        AdViewTool.bindDescription(descriptionTextView, renderModel().adMaterial?.desc, renderModel().adMaterial?.title)
        // The logo is loaded only while the activity is still alive.
        if (!AdThreadUtils.isActivityDestroyed(activityContext())) {
            AdnLogoHelper.loadLogo(rootView()?.findViewById<ImageView>(R.id.id_adn_icon), renderModel().adnLogo)
        }
        // When hot-area clicks are enabled, the whole root view is bound, and each click motion is
        // forwarded to handleInteract with type 1.
        if (hotAreaEnabled) {
            rootView()?.let { root ->
                ClickBinder.bindClick(root) { clickMotion ->
                    handleInteract(1, 0, motion = clickMotion)
                }
            }
        }
    }
}
