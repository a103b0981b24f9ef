/*
 * Renders a KsNativeAd as a flow card showing either an image or a video, plus an optional shake
 * prompt. render inflates the layout and runs a fixed chain: it sizes the card, lays out the
 * download info, computes the image height, binds interaction and text, and finally loads the
 * material. Each step reads the fields that the step before it set. Completion and failure reach
 * the caller through listener and reportState from the Glide or player callbacks. hide and destroy
 * stop the shake animation, and destroy also releases the video player.
 */
package com.alrato.ks.half.flow

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.alrato.ks.R
import com.alrato.api.player.VideoPlayLayout as KsVideoPlayLayout
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.player.VideoPlayListener
import com.homework.fastad.common.template.FlowRenderHelper
import com.homework.fastad.common.tool.AdViewTool
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AlraToKtUtil
import com.kwad.sdk.api.KsNativeAd
import strategy.ClickStrategy
import listener.RenderListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class KsFlowExpressTemplateV1(ksAd: KsNativeAd, renderModel: RenderModel, adSlot: AdSlot) :
    KsFlowBaseTemplate(ksAd, renderModel, adSlot) {
    private var contentWidth = 0
    private var contentHeight = 0
    private var imageHeight = 0
    private var appInfoStatus = 0
    /**
     * True only when hotAreaHitType is explicitly 1. A null config defaults to 2, which leaves
     * this false.
     */
    private val hotAreaOnly= (renderModel.waterfallConfig?.hotAreaHitType?: 2) == 1
    private var videoPlayLayout: KsVideoPlayLayout? = null
    private var shakeDrawable: AnimationDrawable? = null
    override fun render(activity: Activity, listener: RenderListener?) {
        super.render(activity, listener)
        val rootView =
            LayoutInflater.from(activity).inflate(R.layout.ks_flow_express_v1_layout, null)
                    as ViewGroup
        attachRootView(rootView)
        dealAdView()
        // Needs contentWidth from dealAdView, so it must follow that call. Its returned status
        // feeds calcImageHeight in layoutImage.
        val downloadView = FlowRenderHelper.applyDownloadInfo(
            rootView?.findViewById(R.id.id_banner_app_info),
            renderModel.downloadType,
            renderModel.downloadAppInfo,
            contentWidth
        )

        appInfoStatus = downloadView

        layoutImage()
        bindMaterials()
    }

    private fun dealAdView() {
        // Returns the computed card width and height, which the download, image and icon sizing
        // steps all depend on.
        val (contentWidth1, contentHeight1) = FlowRenderHelper.applyAdViewSize(
            rootView,
            adSlot.width,
            adSlot.height
        ) { width, height -> LinearLayout.LayoutParams(width, height) }
        contentWidth = contentWidth1
        contentHeight = contentHeight1
    }

    private fun bindContent() {
        setupInteract()
        bindTextAndIcon()
    }

    private fun layoutImage() {
        val imageLayout = rootView?.findViewById<CardView>(R.id.id_ad_image_layout)
        // Must run after appInfoStatus is set. bindContent follows here because setupInteract
        // sizes the shake icon from imageHeight.
        imageHeight = AdViewTool.calcImageHeight(
            imageLayout,
            contentWidth,
            contentHeight,
            appInfoStatus,
        )

        bindContent()
    }

    private fun bindMaterials() {
        val materials = AlraToKtUtil.pickFileMaterial(renderModel.adMaterial?.fileList)
        // With neither an image nor a video there is nothing to render, so the error is reported
        // and no load starts.
        if (materials == null) {
            listener?.onError(1, "图片和视频皆无")
            return
        }
        // The load start time is stamped just before either the image or the video begins loading.
        adSlot.startLoadTime = SystemClock.elapsedRealtime()
        val adImage = rootView?.findViewById<ImageView>(R.id.id_ad_image)
        val videoPlayLayout = rootView?.findViewById<KsVideoPlayLayout>(R.id.id_ad_video)
        val adBlur = rootView?.findViewById<ImageView>(R.id.id_ad_blur)
        this.videoPlayLayout = videoPlayLayout
        // fileType 1 takes the image path. Any other value takes the video path and hides the
        // image view.
        if (materials.fileType == 1) {
            // image
            adSlot.adCodePos.materialType = 1
            videoPlayLayout?.visibility = View.GONE
            adImage?.let {
                // Requests a bitmap at 3:2 of the image height, so an imageHeight of 200 gives
                // 300x200. AT_LEAST keeps the decoded bitmap from being smaller than that target.
                Glide.with(adImage.context).asBitmap()
                    .load(materials.url)
                    ?.override(imageHeight * 3 / 2, imageHeight)
                    ?.downsample(DownsampleStrategy.AT_LEAST)
                    ?.into(
                        object : SimpleTarget<Bitmap>() {
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                listener?.onError(1, "图片加载失败")
                                // reportState's second argument matches materialType here and in
                                // the video path. The third argument is 1 on success and 2 on
                                // failure.
                                reportState(FastAdType.FLOW, 1, 2)
                            }

                            override fun onResourceReady(
                                bitmap: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                reportState(FastAdType.FLOW, 1, 1)
                                // The same bitmap is also blurred into the background view, and
                                // only after that does onRenderFinished signal completion.
                                adImage.setImageBitmap(bitmap)
                                BlurUtil.setBlurBackground(adBlur, bitmap)
                                onRenderFinished()
                            }
                        }
                    )
            }
        } else {
            adSlot.adCodePos.materialType = 2
            // video
            adImage?.visibility = View.GONE
            videoPlayLayout?.apply {
                setAdPosData(FastAdType.FLOW, this@KsFlowExpressTemplateV1.adSlot.adCodePos, this@KsFlowExpressTemplateV1.adSlot.adPos)
                setPreviewImageUrl(materials.videoPreviewUrl)
                setSourceUrl(materials.url, object : VideoPlayListener {
                    override fun onCompleted(position: Int) {
                        reporter.reportAdVideoPlayEnd()
                    }

                    override fun onReady() {
                        reportState(FastAdType.FLOW, 2, 1)
                        // For video, the render counts as finished once the player is ready, not
                        // when the first frame is drawn.
                        onRenderFinished()
                    }

                    override fun onError(
                        position: Int,
                        loadErrorCode: Int,
                        extra: Int,
                        message: String
                    ) {
                        listener?.onError(loadErrorCode, message)
                        reportState(FastAdType.FLOW, 2, 2)
                    }

                    override fun onFrameReady() {
                        // The blur uses the player's first frame, so the background stays
                        // unblurred until a frame arrives.
                        BlurUtil.setBlurBackground(adBlur, firstFrameBitmap)
                    }

                    override fun onStart() {
                        reporter.reportAdVideoPlayStart()
                    }

                })
            }
        }
    }

    private fun setupInteract() {
        val interactConfig = renderModel.interactConfig
        // Interaction requires both the global switch and this ad's config to be 1. Shake
        // additionally needs type 2, no slot shield and a click strategy of 1.
        val interactEnabled = AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1
                && interactConfig?.enable == 1
        val shakeEnabled = interactConfig?.type == 2
                && renderModel.isAdSlotShakeShield == 0
                && ClickStrategy.resolveStrategy(adSlot, FastAdType.FLOW, renderModel.strategyConfig) == 1
        if (interactEnabled && shakeEnabled) {
            setShakeState(1)
            // Mutual exclusion with clicks follows the ad's click strategy config, and a missing
            // config leaves it off.
            setCtrMutexEnabled(
                renderModel.strategyConfig?.clickStrategyConfig?.enableCtrMutex == 1
            )
            val interactArea = rootView?.findViewById<View>(R.id.id_ad_interact_area)
            val shakeFree = rootView?.findViewById<ImageView>(R.id.id_ad_interact)
            val shakeText = rootView?.findViewById<TextView>(R.id.id_ad_interact_text)
            interactArea?.visibility = View.VISIBLE
            shakeFree?.apply {
                // The shake icon is a square half the image height, so an imageHeight of 200 gives
                // 100x100.
                layoutParams.height = imageHeight / 2
                layoutParams.width = imageHeight / 2
                setImageResource(R.drawable.anim_flow_shake)

                // Kept so that hide and destroy can stop the animation. It stays null if the
                // resource is not an AnimationDrawable.
                shakeDrawable = drawable as? AnimationDrawable
                shakeDrawable?.start()
            }
            shakeText?.apply {
                visibility = View.VISIBLE
                text = "摇动了解更多"
            }
        } else {
            // Without shake, normal interaction is enabled instead.
            setInteractEnabled(true)
        }
    }

    private fun bindTextAndIcon() {
        FlowRenderHelper.bindAdContent(
            rootView?.findViewById(R.id.id_ad_description),
            rootView?.findViewById(R.id.id_adn_icon),
            rootView?.findViewById(R.id.id_ad_click_look),
            rootView?.findViewById(R.id.id_ad_download_img),
            renderModel.adMaterial?.desc,
            renderModel.adMaterial?.title,
            renderModel.adnLogo,
            renderModel.downloadType == 1
        )

        val downloadLayer = rootView?.findViewById<LinearLayout>(R.id.id_ad_download)
        // With hotAreaOnly the whole root is tagged; otherwise only the download layer is tagged,
        // so the tagged area differs between the two modes.
        if (hotAreaOnly) {
            rootView?.let {
                viewTags[it] = 2
            }
        } else {
            downloadLayer?.let {
                viewTags[it] = 2
            }
        }
    }

    override fun hide() {
        // The flag is set before cleanup, so the cleanup runs once and later calls return without
        // touching the views.
        if (isHidden) return
        isHidden = true

        setShakeState(0)

        rootView?.findViewById<View>(R.id.id_ad_interact_area)?.visibility = View.GONE
        rootView?.findViewById<ImageView>(R.id.id_ad_interact)?.apply {
            setImageResource(0)
            visibility = View.GONE
        }
        // The ?. makes stop skip a null drawable, and also runs either way, rewinding the
        // animation to its first frame.
        shakeDrawable?.stop()
            .also {
                shakeDrawable?.selectDrawable(0)
            }

        super.hide()
    }

    override fun destroy() {
        // getAndSet flips the flag atomically, so only the first caller proceeds even if destroy
        // is called repeatedly or concurrently.
        if (destroyedFlag.getAndSet(true)) return

        shakeDrawable?.stop()
            .also {
                shakeDrawable?.selectDrawable(0)
            }
        shakeDrawable = null

        videoPlayLayout?.destroy()
        super.destroy()
    }
}
