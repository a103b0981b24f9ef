/*
 * Renders a feed-style express ad. render inflates one of two layouts, sets its height, binds the
 * download text, then loads either an image through Glide or a video through VideoPlayLayout. Only
 * the material-ready callbacks call showAdView, which binds shake interaction, text and clicks,
 * reports render success and attaches an InteractView whose exposure fires onShow. Shake input
 * uses ShakeAnimator for strategy mode 0 and ShakeHelper otherwise, and downgrade can swap an idle
 * ShakeHelper for a ShakeAnimator. destroyedFlag makes destroy run only once, and the image
 * callback checks it to drop results that arrive after teardown.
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
import android.widget.LinearLayout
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
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.common.tool.ClickBinder
import com.homework.fastad.common.tool.ShakeAnimator
import com.homework.fastad.common.tool.ShakeHelper
import com.homework.fastad.model.local.ShakeStartConfig
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdThreadUtils
import com.homework.fastad.util.AlraToKtUtil
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.homework.fastad.common.tool.AdnLogoHelper
import interact.InteractView
import motion.ShakeSensorData
import listener.RenderListener
import strategy.ClickStrategy
import display.DensityUtil

/**
 * Flow express ad template, version 5.
 */
class FlowExpressTemplateV5(
    apiAdModel: RenderModel,
    apiAdSlot: AdSlot
) : BaseExpressTemplate(apiAdModel, apiAdSlot) {

    /**
     * Assigned in loadMaterials and kept so destroy can release the player.
     */
    private var videoLayout: VideoPlayLayout? = null
    /**
     * Created by showInteract when the strategy mode is 0, or by downgrade; released in destroy.
     */
    private var interactor: ShakeAnimator? = null

    /**
     * Frame animation of the interact icon; destroy stops it and resets it to frame 0.
     */
    private var shakeDrawable: AnimationDrawable? = null
    /**
     * Only set for non-zero strategy modes; downgrade may release and replace it.
     */
    private var shakeController: ShakeHelper? = null

    /**
     * Read once at construction: when hotAreaHitType is 1, the whole root view takes clicks;
     * otherwise only the download container does.
     */
    private val hotAreaEnabled = renderModel().waterfallConfig?.hotAreaHitType == 1

    private fun bindAll() {
        showInteract()
        bindInfo()
    }

    /**
     * Reached only from the image or video ready callbacks, so success is never reported before
     * material has loaded.
     */
    private fun showAdView() {
        bindAll()
        renderListener()?.onAdRenderSuccess(rootView())

        rootView()?.run {
            setInteractView(InteractView(FastAdType.FLOW, this, adSlot().adCodePos))
            // onShow comes from InteractView's exposure callback, not from render success.
            interactView()?.setOnExposure { renderListener()?.onShow() }
        }
    }

    private fun loadMaterials() {
        // A null result means no usable image or video; fileType 1 selects the image branch and
        // every other value the video branch.
        val imgAndVideoList = AlraToKtUtil.pickFileMaterial(renderModel().adMaterial?.fileList)
        if (imgAndVideoList == null) {
            renderListener()?.onError(1, "图片和视频皆无")
            return
        }

        // Checked before Glide starts, since Glide.with needs a live activity.
        if (AdThreadUtils.isDestroyed(activityContext())) {
            renderListener()?.onError(1, "加载图片页面被销毁")
            return
        }

        adSlot().startLoadTime = SystemClock.elapsedRealtime()
        val imageView: ImageView? = rootView()?.findViewById(R.id.id_ad_image)
        videoLayout = rootView()?.findViewById(R.id.id_ad_video)
        val imgVBg = rootView()?.findViewById<ImageView>(R.id.id_ad_blur)
        when (imgAndVideoList.fileType) {
            1 -> {
                adSlot().adCodePos.materialType = 1
                videoLayout?.visibility = View.GONE

                imageView?.run {
                    // The requested size keeps a 3:2 ratio: a 200px card height asks for 300x200,
                    // and AT_LEAST keeps the decoded bitmap no smaller than that.
                    val cardImgViewHeight = activityContext().resources.getDimensionPixelSize(R.dimen.height_cardview_10012)
                    Glide.with(activityContext())
                        .asBitmap()
                        .load(imgAndVideoList.url)
                        .override(cardImgViewHeight * 3 / 2, cardImgViewHeight)
                        .downsample(DownsampleStrategy.AT_LEAST)
                        .into(object : SimpleTarget<Bitmap>() {

                            // On failure showAdView never runs, so no render success follows the
                            // error; reportLoad gets result 2.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                renderListener()?.onError(1, "图片加载失败")
                                reportLoad(FastAdType.FLOW, 1, 2)
                            }

                            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                // Glide can deliver after destroy, and returning here keeps a
                                // destroyed template from binding views or reporting success.
                                if (destroyedFlag().get()) {
                                    return
                                }
                                reportLoad(FastAdType.FLOW, 1, 1)
                                setImageBitmap(bitmap)
                                // The same bitmap feeds both the main image and the blurred
                                // background.
                                BlurUtil.setBlurBackground(imgVBg, bitmap)
                                showAdView()
                            }
                        })
                }
            }
            else -> {
                adSlot().adCodePos.materialType = 2
                imageView?.visibility = View.GONE
                videoLayout?.run {
                    setAdPosData(FastAdType.FLOW, adSlot().adCodePos, adSlot().adPos)
                    setPreviewImageUrl(imgAndVideoList.videoPreviewUrl)
                    setVideoPlayReportUrls(renderModel().reportInfo?.videoPlay, renderModel().adnId, FastAdType.FLOW)
                    setSourceUrl(imgAndVideoList.url,
                        object : VideoPlayListener {
                            // Follows the same showAdView path as a loaded image, reporting load
                            // result 1 for material type 2.
                            override fun onReady() {
                                reportLoad(FastAdType.FLOW, 2, 1)
                                showAdView()
                            }

                            override fun onFrameReady() {
                                // The background waits for the player's first frame rather than
                                // the preview image.
                                BlurUtil.setBlurBackground(imgVBg, firstFrameBitmap)
                            }

                            // The player's position, codes and message are not forwarded; the
                            // listener gets a fixed text with code 1.
                            override fun onError(position: Int, what: Int, extra: Int, message: String) {
                                renderListener()?.onError(1, "video player error")
                                reportLoad(FastAdType.FLOW, 2, 2)
                            }
                        })
                }

            }
        }
    }

    private fun showInteract() {
        val interaction = renderModel().interactConfig
        // All four conditions must hold; a null interactConfig makes the check false through the
        // safe call.
        val shouldInteract = AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1 &&
                interaction?.enable == 1 &&
                interaction.type == 2 &&
                renderModel().isAdSlotShakeShield == 0

        if (!shouldInteract) {
            return
        }

        // Returns without interaction if the layout has no interact image.
        val adInteract = rootView()?.findViewById<ImageView>(R.id.id_ad_interact) ?: return
        adInteract.setVisibility(View.VISIBLE)
        adInteract.setImageResource(R.drawable.anim_flow_shake)
        // Safe cast: if the drawable is not an AnimationDrawable, shakeDrawable stays null and
        // nothing animates.
        shakeDrawable = adInteract.drawable as? AnimationDrawable
        shakeDrawable?.start()

        val mode = ClickStrategy.resolveStrategy(adSlot(), FastAdType.FLOW, renderModel().strategyConfig)
        // Shakes call handleInteract with 2 and 3 plus the sensor data; clicks use 1 with 0 or 1.
        val onShake = { accData: ShakeSensorData ->
            handleInteract(2, 3, accData = accData)
        }

        // Given to both shake implementations so either can clear and hide the icon.
        val destroyShake = {
            adInteract.setImageResource(0)
            adInteract.setVisibility(View.GONE)
        }

        if (mode == 0) {
            interactor = ShakeAnimator(
                activityContext(),
                renderModel().interactConfig,
                rootView(),
                onShake,
                destroyShake
            ).start()
        } else {
            // Other modes bundle the slot, interact config and click strategy config for
            // ShakeHelper, which also receives the mode.
            val startConfig = ShakeStartConfig(
                FastAdType.FLOW,
                adSlot(),
                renderModel().interactConfig,
                renderModel().strategyConfig?.clickStrategyConfig
            )

            shakeController = ShakeHelper(
                activityContext(),
                rootView(),
                startConfig,
                mode,
                onShake,
                destroyShake
            ).start()
        }
    }

    private fun bindInfo() {
        val titleTextView = rootView()?.findViewById<TextView>(R.id.id_ad_title)
        val desTextView = rootView()?.findViewById<TextView>(R.id.id_ad_description)
        AdViewTool.bindTextPair(titleTextView, desTextView, renderModel().adMaterial?.title, renderModel().adMaterial?.desc)

        // The ADN logo loads only while the activity is alive.
        if (!AdThreadUtils.isDestroyed(activityContext())) {
            rootView()?.findViewById<ImageView>(R.id.id_adn_icon).run {
                AdnLogoHelper.loadLogo(this, renderModel().adnLogo)
            }
        }

        val ll_container = rootView()?.findViewById<LinearLayout>(R.id.id_ad_download)
        val tv_button = rootView()?.findViewById<TextView>(R.id.id_ad_click_look)
        val iv_button_img = rootView()?.findViewById<ImageView>(R.id.id_ad_download_img)
        // The flag passed is whether downloadType equals 1.
        FlowRenderHelper.bindTextWithIcon(tv_button, iv_button_img, renderModel().downloadType == 1)

        // register Click Listener
        if (hotAreaEnabled) {
            // The second argument tells handleInteract which area was hit: 0 for the whole root, 1
            // for the download container.
            rootView()?.run {
                ClickBinder.bindClick(this) {
                    handleInteract(1, 0, motion = it)
                }
            }
        } else {
            ll_container?.run {
                ClickBinder.bindClick(this) { handleInteract(1, 1, motion = it) }
            }
        }
    }

    override fun render(activity: Activity, renderListener: RenderListener?) {
        // Runs before anything else here, with the activity and listener.
        super.render(activity, renderListener)

        // 创建view
        setRootView(if (adSlot().adCodePos.isDoubleExpress) {
            // Double-express slots use their own layout; both layouts are inflated without a
            // parent.
            LayoutInflater.from(activity).inflate(R.layout.flow_express_v5_double_layout, null)
        } else {
            LayoutInflater.from(activity).inflate(R.layout.flow_express_v5_layout, null)
        })

        rootView()?.setTag(R.id.fast_ad_10012_tpl, true)
        // 60dp is converted to pixels before being applied to the root view.
        FlowRenderHelper.setViewHeight(rootView(), DensityUtil.dp2px(60f))

        FlowRenderHelper.bindDownloadText(rootView()?.findViewById(R.id.id_banner_app_info), renderModel().downloadType, renderModel().downloadAppInfo)

        // Called last; render finishes asynchronously through the material callbacks.
        loadMaterials()
    }

    override fun downgrade() {
        // Acts only when a ShakeHelper exists and is not running; in every other case it returns
        // before super.downgrade.
        if (shakeController == null || shakeController?.isRunning == true) {
            return
        }

        // The idle helper's listener is cleared and it is released before the replacement
        // ShakeAnimator starts.
        shakeController?.setListener(null)
        shakeController?.release()
        shakeController = null

        val adInteract = rootView()?.findViewById<ImageView>(R.id.id_ad_interact)
        // The replacement uses the same shake callback and hide action as the mode 0 path, then
        // calls fallback on the started animator if start returns one.
        interactor = ShakeAnimator(
            activityContext(),
            renderModel().interactConfig,
            rootView(),
            { handleInteract(2, 3, accData = it) }
        ) {
            adInteract?.setImageResource(0)
            adInteract?.setVisibility(View.GONE)
        }.start()?.fallback()

        super.downgrade()
    }

    override fun destroy() {
        // getAndSet returns the old value, so a second call exits here; the flag is set before
        // teardown, so a late image callback sees it.
        if (destroyedFlag().getAndSet(true)) {
            return
        }
        super.destroy()
        shakeDrawable?.stop()
        // Resets the icon animation to its first frame after stopping it.
        shakeDrawable?.selectDrawable(0)
        shakeDrawable = null
        videoLayout?.destroy()
        interactor?.release()
        shakeController?.release()
    }

    /**
     * Visibility changes are ignored by this template.
     */
    override fun onVisibilityChanged(visibility: Int) {

    }
}
