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
import com.homework.fastad.common.tool.AdnLogoLoader
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.common.tool.ClickBinder
import com.homework.fastad.common.tool.ShakeAnimator
import com.homework.fastad.common.tool.ShakeHelper
import com.homework.fastad.model.local.ShakeStartConfig
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdThreadUtils
import com.homework.fastad.util.AlraToKtUtil
import clickstrategy.ClickStrategy
import display.DisplayUtil
import imagetarget.LoadTarget
import imagetransition.LoadTransition
import interact.InteractView
import interactdata.ShakeSensorData
import templatecallback.TemplateCallback

/**
 * 信息流模板V4：图片/视频素材 + 摇一摇互动 + 热区点击
 */
class FlowExpressTemplateV4(
        apiAdModel: RenderModel,
        apiAdSlot: AdSlot
) : BaseExpressTemplate(apiAdModel, apiAdSlot) {

    private var renderWidth = 0
    private var renderHeight = 0
    private var videoPlayLayout: VideoPlayLayout? = null
    private var interactController: ShakeAnimator? = null
    private var shakeController: ShakeHelper? = null
    private var shakeAnimation: AnimationDrawable? = null
    /**
     * Hot-area clicks are on only when hotAreaHitType is 1. A missing waterfall config falls back
     * to 2, which means off.
     */
    private val hotAreaEnabled: Boolean = (apiAdModel.waterfallConfig?.hotAreaHitType ?: 2) == 1

    override fun onVisibilityChanged(visibility: Int) {
    }

    override fun bindToActivity(activity: Activity, callback: TemplateCallback?) {
        super.bindToActivity(activity, callback)
        // Inflated with no parent; setContentView attaches it. The render size must be computed on
        // the new root before the material is sized from it.
        val view = LayoutInflater.from(activity).inflate(R.layout.flow_express_v4_layout, null)
        setContentView(view)
        calculateRenderSize()
        renderMaterial()
    }

    override fun downgrade() {
        // Downgrade happens only while a strategy-driven shake helper exists and has not become
        // active. Once it is active, or when the plain animator path was taken, this does nothing.
        if (shakeController != null && shakeController?.isActive() != true) {
            shakeController?.setCallback(null)
            shakeController?.release()
            shakeController = null
            val interactAreaView = rootView?.findViewById<View>(R.id.id_ad_interact_area)
            val interactView = rootView?.findViewById<ImageView>(R.id.id_ad_interact)
            // The helper is replaced by a plain ShakeAnimator put into fallback mode. Its
            // callbacks match showInteract, so a shake still dispatches type 2 / 3 and cancel
            // still hides the interact area.
            interactController = ShakeAnimator(
                    activity = activity,
                    config = model.interactConfig,
                    rootView = rootView,
                    callback = { data -> dispatchInteract(2, 3, accData = data) },
                    cancelCallback = {
                        interactView?.setImageResource(0)
                        interactAreaView?.visibility = View.GONE
                    }
            ).start()?.fallback()
            super.downgrade()
        }
    }

    override fun destroy() {
        // getAndSet makes destroy run only once, even when called again or from two places.
        if (destroyedFlag.getAndSet(true)) {
            return
        }
        super.destroy()
        shakeAnimation?.stop()
        // Reset to the first frame so the drawable does not keep a running frame after stop.
        shakeAnimation?.selectDrawable(0)
        shakeAnimation = null
        videoPlayLayout?.destroy()
        interactController?.stop()
        shakeController?.release()
    }

    private fun showInteract() {
        val interactConfig = model.interactConfig
        val hasInteract = AlraToStrategyConfig.getInstance().getInteractSwitch() == 1 &&
            interactConfig != null && interactConfig.enable == 1
        // A shake needs the global interact switch, an enabled interact config of type 2, and an
        // ad slot that is not shake-shielded.
        val hasInteractShake = hasInteract &&
            interactConfig != null && interactConfig.type == 2 &&
            model.isAdSlotShakeShield == 0

        if (hasInteractShake) {
            val interactAreaView = rootView?.findViewById<View>(R.id.id_ad_interact_area)
            val interactView = rootView?.findViewById<ImageView>(R.id.id_ad_interact)
            val interactTextView = rootView?.findViewById<TextView>(R.id.id_ad_interact_text)
            interactAreaView?.visibility = View.VISIBLE
            interactView?.apply {
                val layoutParams = layoutParams
                // Square side is three eighths of the render height less 10 px: with renderHeight
                // 330 the side is 320 / 8 * 3 = 120. Integer division runs first, so 325 gives 315
                // / 8 = 39, then 117.
                layoutParams.height = (renderHeight - 10) / 8 * 3
                layoutParams.width = (renderHeight - 10) / 8 * 3
                setImageResource(R.drawable.anim_flow_shake)
                shakeAnimation = drawable as? AnimationDrawable
                shakeAnimation?.start()
                val adType = FastAdType.FLOW
                val shakeStrategy = ClickStrategy.resolveStrategy(slot, adType, model.strategyConfig)
                // Strategy 0 uses the plain ShakeAnimator. Any other value hands the strategy to
                // ShakeHelper, which downgrade can later swap back for the animator.
                if (shakeStrategy == 0) {
                    val shakeCallback: (ShakeSensorData) -> Unit = { data ->
                        dispatchInteract(2, 3, accData = data)
                    }
                    val cancelCallback: () -> Unit = {
                        interactView?.setImageResource(0)
                        interactAreaView?.visibility = View.GONE
                    }
                    interactController = ShakeAnimator(activity, model.interactConfig, rootView, shakeCallback, cancelCallback).start()
                } else {
                    val config = ShakeStartConfig(adType, slot, model.interactConfig, model.strategyConfig?.clickStrategyConfig)
                    val shakeCallback: (ShakeSensorData) -> Unit = { data ->
                        dispatchInteract(2, 3, accData = data)
                    }
                    val cancelCallback: () -> Unit = {
                        interactView?.setImageResource(0)
                        interactAreaView?.visibility = View.GONE
                    }
                    shakeController = ShakeHelper(activity, rootView, config, shakeStrategy, shakeCallback, cancelCallback).start()
                }
            }
            if (interactTextView != null) {
                interactTextView.visibility = View.VISIBLE
                interactTextView.text = "摇动了解更多"
            }
        }
    }

    private fun calculateRenderSize() {
        // Returns a width/height pair for the slot. It is read as first = width, second = height.
        val renderSizeData = FlowRenderHelper.computeRenderSize(rootView, slot.width, slot.height, 80f)
        renderWidth = renderSizeData.first
        renderHeight = renderSizeData.second
    }

    private fun reportRenderSuccess() {
        renderInteractAndInfo()
        callback?.onAdRenderSuccess(rootView)
        // The show callback is wired after onAdRenderSuccess, so a show cannot be reported before
        // render success.
        rootView?.let { view ->
            bindInteractView(InteractView(FastAdType.FLOW, view, slot.adCodePos))
            interactView?.setOnShowCallback {
                callback?.onAdShow()
            }
        }
    }

    private fun renderMaterial() {
        val fileMaterial = AlraToKtUtil.pickFileMaterial(model.adMaterial?.fileList)
        // With neither an image nor a video, the error is reported and nothing more is rendered.
        if (fileMaterial == null) {
            callback?.onError(1, "图片和视频皆无")
            return
        }
        // Checked before Glide.with, which cannot start a load for a destroyed activity.
        if (AdThreadUtils.isActivityDestroyed(activity)) {
            callback?.onError(1, "加载图片页面被销毁")
            return
        }
        // Marks when material loading starts, so the load time can be measured from here.
        slot.startLoadTime = SystemClock.elapsedRealtime()
        val imageView = rootView?.findViewById<ImageView>(R.id.id_ad_image)
        videoPlayLayout = rootView?.findViewById(R.id.id_ad_video)
        val blurView = rootView?.findViewById<ImageView>(R.id.id_ad_blur)
        
        // fileType 1 is the image path and sets materialType 1. Every other type takes the video
        // path with materialType 2.
        if (fileMaterial.fileType == 1) {
            slot.adCodePos.materialType = 1
            videoPlayLayout?.visibility = View.GONE
            imageView?.apply {
                val height = renderHeight - DisplayUtil.dp2px(10f)
                // The image is asked for at a 3:4 width to height ratio, sized from the render
                // height less 10 dp. A height of 400 px gives a width of 300 px.
                val width = height * 3 / 4
                Glide.with(activity)
                        .asBitmap()
                        .load(fileMaterial.url)
                        .override(width, height)
                        .downsample(DownsampleStrategy.OooO00o)
                        .into(object : LoadTarget<Bitmap>() {
                            override fun onResourceReady(
                                    resource: Bitmap, transition: LoadTransition<in Bitmap>?
                            ) {
                                reportMaterialLoad(FastAdType.FLOW, 1, 1)
                                this@apply.setImageBitmap(resource)
                                BlurUtil.blur(blurView, resource)
                                // Render success is reported only after the bitmap arrives. The
                                // interact and info views are built at that point, not at bind
                                // time.
                                reportRenderSuccess()
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                callback?.onError(1, "图片加载失败")
                                reportMaterialLoad(FastAdType.FLOW, 1, 2)
                            }
                        })
            }
        } else {
            slot.adCodePos.materialType = 2
            imageView?.visibility = View.GONE
            videoPlayLayout?.apply {
                setAdPosData(FastAdType.FLOW, slot.adCodePos, slot.adPos)
                setPreviewImageUrl(fileMaterial.videoPreviewUrl)
                setVideoPlayReportUrls(
                        model.reportInfo?.videoPlay, model.adnId, FastAdType.FLOW)
                setSourceUrl(fileMaterial.url, object : VideoPlayListener {
                    override fun onPlayComplete() {
                        reportMaterialLoad(FastAdType.FLOW, 2, 1)
                        // For video, render success waits until playback completes, not the first
                        // frame. The first frame only feeds the blurred backdrop.
                        reportRenderSuccess()
                    }

                    override fun onFirstFrame() {
                        BlurUtil.blur(blurView, firstFrameBitmap)
                    }

                    override fun onError(what: Int, extra: Int,
                            errorType: Int, errorMessage: String) {
                        callback?.onError(1, "video player error")
                        reportMaterialLoad(FastAdType.FLOW, 2, 2)
                    }
                })
            }
        }
    }

    private fun renderInteractAndInfo() {
        showInteract()
        showRightInfo()
    }

    private fun showRightInfo() {
        val descriptionTextView = rootView?.findViewById<TextView>(R.id.id_ad_description)
        AdViewTool.bindDescription(descriptionTextView, model.adMaterial?.desc, model.adMaterial?.title)
        // The logo is skipped when the activity is gone, because loading it would start an image
        // load on a destroyed activity.
        if (!AdThreadUtils.isActivityDestroyed(activity)) {
            AdnLogoLoader.loadLogo(rootView?.findViewById<ImageView>(R.id.id_adn_icon), model.adnLogo)
        }
        // When on, any click motion on the root dispatches type 1 with the motion data.
        if (hotAreaEnabled) {
            rootView?.let { root ->
                ClickBinder.bindMotion(root) { clickMotion ->
                    dispatchInteract(1, 0, clickMotion)
                }
            }
        }
    }
}
