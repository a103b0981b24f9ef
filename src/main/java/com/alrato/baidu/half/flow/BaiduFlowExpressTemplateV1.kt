/*
 * Renders a Baidu native feed ad into an inflated layout and reports render success or failure
 * through the base template's callback. generateAdView drives a fixed sequence: inflate the root,
 * look up the image card and download row, size the root, bind download app info, bind text and
 * the optional shake view, then load the material. The image branch loads a bitmap with Glide and
 * signals success when it arrives, while the video branch sets up an XNativeView and signals
 * success right after calling render. adWidth, adHeight, appInfoResult and imageSize carry results
 * from earlier steps into later ones, so the call order in generateAdView matters.
 */
package com.alrato.baidu.half.flow

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.mobads.sdk.api.INativeVideoListener
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.alrato.baidu.R
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.InteractConfig
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.template.FlowRenderHelper
import com.homework.fastad.common.tool.AdViewTool
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AlraToKtUtil
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import adrender.RenderCallback
import strategy.ClickStrategy
import display.DensityUtil

class BaiduFlowExpressTemplateV1(
    ad: NativeResponse,
    renderModel: RenderModel,
    adSlot: AdSlot
) : BaseBaiduFlowTemplate(
    ad, renderModel, adSlot
) {

    // 广告宽度和高度
    private var adWidth = 0
    private var adHeight = 0

    /**
     * Holds the return value of applyDownloadWithCallbacks, which calcImageHeight later reads, so
     * it must be assigned before loadMaterials runs.
     */
    private var appInfoResult: Int = 0

    // 图片尺寸
    private var imageSize = 0

    // 是否全屏点击
    private val hotAreaWhole: Boolean =
        (renderModel.waterfallConfig?.hotAreaHitType ?: 2) == 1

    /**
     * An attached shake view is detached and cleared first; the base cleanup in
     * super.release() runs whether or not a shake view was attached.
     */
    override fun release() {
        val shakeView = currentShakeView()
        if (shakeView != null) {
            // Status is reset while the view is still attached; the view is then detached from
            // whatever ViewGroup holds it.
            setShakeStatus(0)
            val parent = shakeView.parent
            if (parent is ViewGroup) {
                parent.removeView(shakeView)
            }
            // Clearing the reference makes a second release skip this block.
            setShakeView(null)
        }
        super.release()
    }

    override fun markExposed() {
        // getAndSet returns the previous flag, so only the first call reaches the base exposure
        // logic and later calls return at once.
        if (exposedFlag().getAndSet(true)) return
        super.markExposed()
    }

    override fun generateAdView(activity: Activity, callback: RenderCallback?) {
        // The base setup runs before this template inflates and binds its own views.
        super.generateAdView(activity, callback)
        // 创建信息流广告视图
        val adView = LayoutInflater.from(activity)
            .inflate(R.layout.baidu_flow_express_v1_layout, null) as? ViewGroup
        // The root is stored before findAdViews and measureAdSize, which read it through
        // adRootView(); if the inflated view is not a ViewGroup it is null and every later lookup
        // yields null.
        setAdRootView(adView)

        findAdViews()

        // Must run before the download info step, which is passed adWidth.
        measureAdSize()

        // 下载类广告的应用信息
        appInfoResult = FlowRenderHelper.applyDownloadWithCallbacks(
            adRootView()?.findViewById(R.id.id_banner_app_info),
            binder().downloadType,
            binder().downloadAppInfo,
            adWidth,
            {
                // Each SDK click is wrapped so any exception thrown by the ad SDK is swallowed
                // instead of escaping the tap handler.
                try {
                    nativeResponse().privacyClick()
                } catch (e: Throwable) {
                }
            },
            {
                try {
                    nativeResponse().permissionClick()
                } catch (e: Throwable) {
                }
            },
            {
                try {
                    nativeResponse().functionClick()
                } catch (e: Throwable) {
                }
            }
        )

        // Text and the shake view are bound before the material is loaded, so render success is
        // only signaled after they are in place.
        bindAdInfo()
        loadMaterials()
    }

    private fun loadMaterials() {
        // 判断是图片还是视频
        val materialsExt: AdMaterials.FileMaterials? =
            AlraToKtUtil.pickFileMaterial(binder().adMaterial?.fileList)
        // Null when the file list yields no usable image or video; the render fails with code 1
        // and no click area is registered.
        if (materialsExt == null) {
            renderCallback()?.onRenderFail(
                1,
                "图片和视频皆无"
            )
            return
        }
        // Load timing starts just before the image height is computed and the request is issued.
        getAdSlot().startLoadTime = SystemClock.elapsedRealtime()

        // 布局大小
        imageSize = AdViewTool.calcImageHeight(
            imageLayout,
            adWidth,
            adHeight,
            appInfoResult
        )

        addAdViewToContainer()

        val imageView = adRootView()?.findViewById<ImageView>(R.id.id_ad_image)
        setNativeView(adRootView()?.findViewById<XNativeView>(R.id.id_ad_video))
        val blurView = adRootView()?.findViewById<ImageView>(R.id.id_ad_blur)

        // fileType 1 takes the image path and any other value takes the video path; the slot
        // records materialType 1 or 2 to match.
        if (materialsExt.fileType == 1) {
            getAdSlot().adCodePos.materialType = 1
            nativeView()?.visibility = View.GONE
            if (imageView != null) {
                // The bitmap is requested at a 3:2 box of the computed height, e.g. imageSize 300
                // gives 450 by 300, and AT_LEAST downsampling keeps both sides at or above that
                // box.
                Glide.with(
                    imageView.context
                ).asBitmap().load(
                    materialsExt.url
                ).override(
                    imageSize * 3 / 2,
                    imageSize
                ).downsample(
                    DownsampleStrategy.AT_LEAST
                ).into(
                    object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Load state 1 is reported on success and 2 on failure.
                            this@BaiduFlowExpressTemplateV1.reportLoadState(FastAdType.FLOW, 1, 1)
                            imageView.setImageBitmap(resource)
                            // 高斯模糊
                            BlurUtil.setBlurBackground(blurView, resource)
                            // Success is signaled only once the bitmap and its blurred background
                            // have been set.
                            this@BaiduFlowExpressTemplateV1.notifyRenderSuccess()
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // On failure, the render failure is sent before the load state is
                            // reported.
                            this@BaiduFlowExpressTemplateV1.renderCallback()?.onRenderFail(
                                1,
                                "图片加载失败"
                            )
                            this@BaiduFlowExpressTemplateV1.reportLoadState(FastAdType.FLOW, 1, 2)
                        }
                    }
                )

            }
        } else {
            getAdSlot().adCodePos.materialType = 2
            imageView?.visibility = View.GONE
            if (blurView != null) {
                val previewUrl = materialsExt.videoPreviewUrl
                // A blurred backdrop is fetched only for a non-empty preview URL;
                // PreviewBlurTarget ignores load failures.
                if (!previewUrl.isNullOrEmpty()) {
                    Glide.with(blurView.context)
                        .asBitmap()
                        .load(materialsExt.videoPreviewUrl)
                        .into(PreviewBlurTarget(blurView))
                }
            }
            val videoView = nativeView()
            videoView?.let {
                // Video starts muted, with no progress bar and without the download frame.
                it.setVideoMute(true)
                it.setShowProgress(false)
                it.setUseDownloadFrame(false)
                it.setNativeItem(nativeResponse())
                it.setNativeVideoListener(object : INativeVideoListener {
                    override fun onRenderingStart() {
                        AdLogger.info("baidu 视频开始播放")

                        // Checked on every rendering start, so playback is stopped whenever the
                        // base reports the video should not run.
                        if (shouldStopVideo()) {
                            nativeView()?.stop()
                        }
                    }

                    override fun onCompletion() {
                    }

                    override fun onError() {
                        AdLogger.info("baidu 视频播放错误")
                    }

                    override fun onResume() {
                        // Renders again through the captured view when playback resumes.
                        it.render()
                    }

                    override fun onPause() {
                    }
                })
                nativeView()?.render()
                // The video path signals success straight after render, without waiting for
                // onRenderingStart.
                notifyRenderSuccess()
            }
        }
    }

    /**
     * 调整摇一摇视图并加入广告布局
     *
     * @param shakeView
     */
    private fun addShakeView(shakeView: View) {
        // Any exception, including a failed cast of the icon's layout params, is printed and
        // leaves the shake view unadded or partly adjusted.
        try {
            var text: TextView? = null
            var imageView: ImageView? = null
            (shakeView as? ViewGroup)?.apply {
                // Only direct children are scanned, and the last ImageView and last TextView found
                // win.
                val childCount = this.childCount
                for (i in 0 until childCount) {
                    val child = this.getChildAt(i)
                    if (child is ImageView) {
                        imageView = child
                    }
                    if (child is TextView) {
                        text = child
                    }
                }
                if (text != null) {
                    // The label is removed so only the icon remains inside the shake view.
                    this.removeView(text)
                }
                // The icon is centered vertically and its padding and margins are zeroed; this
                // cast throws if the params are not RelativeLayout params.
                if (imageView != null) {
                    (imageView?.layoutParams as RelativeLayout.LayoutParams).addRule(
                        RelativeLayout.CENTER_VERTICAL,
                        RelativeLayout.TRUE
                    )
                    imageView?.setPadding(0, 0, 0, 0)
                    var layoutParams = imageView?.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        layoutParams.setMargins(0, 0, 0, 0)
                    }
                    imageView?.layoutParams = layoutParams
                }
            }
            val constraintLayout =
                adRootView()?.findViewById<ConstraintLayout>(R.id.id_ad_constraint_layout)
            // Added with wrap width and a height of 46 dp; constraining all four edges to the
            // parent then centers it in the layout.
            constraintLayout?.addView(
                shakeView,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    DensityUtil.dp2px(46.0f)
                )
            )
            val layoutParams = shakeView.layoutParams as? ConstraintLayout.LayoutParams
            if (layoutParams != null) {
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            shakeView.layoutParams = layoutParams
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 注册可点击区域
     */
    private fun addAdViewToContainer() {
        // With whole-area hits the entire root is clickable; otherwise only the download row is
        // registered.
        if (hotAreaWhole) {
            adRootView()?.also { clickViews().add(it) }
        } else {
            downloadLayout?.also { clickViews().add(it) }
        }
    }

    private fun measureAdSize() {
        // The helper returns the applied width and height as a pair; the lambda supplies
        // LinearLayout params for that size.
        val (w, h) = FlowRenderHelper.applyAdViewSize(
            adRootView(),
            getAdSlot().width,
            getAdSlot().height
        ) { width, height ->
            LinearLayout.LayoutParams(width, height)
        }
        adWidth = w
        adHeight = h
    }

    /**
     * Both are set in findAdViews: the card feeds the image height calculation and the download
     * row is the click area when hits are not whole-area.
     */
    private var imageLayout: CardView? = null
    private var downloadLayout: LinearLayout? = null
    private fun findAdViews() {
        imageLayout = adRootView()?.findViewById(R.id.id_ad_image_layout)
        downloadLayout = adRootView()?.findViewById(R.id.id_ad_download)
    }

    private fun setupShake() {
        // 摇一摇
        val interactConfig: InteractConfig? = binder().interactConfig
        val shakeLevel = AlraToStrategyConfig.obtainInstance().getEnableAdInteract()
        // The shake view needs the global interact level and the slot's interact config both equal
        // to 1.
        val openShakeView = shakeLevel == 1 && interactConfig?.enable == 1
        // It also needs interact type 2, an unshielded slot (0) and a click strategy that resolves
        // to 1.
        val isShakeAllowed = interactConfig?.type == 2 && binder().isAdSlotShakeShield == 0 && ClickStrategy.resolveStrategy(
            getAdSlot(), FastAdType.FLOW, binder().strategyConfig
        ) == 1
        if (openShakeView && isShakeAllowed) {
            // The callback fires when the shake view goes away; it clears the reference and status
            // so release will not try to detach it.
            val shakeView = nativeResponse().renderShakeView(
                80, 80
            ) {
                AdLogger.debug("baidu shakeView gone")
                setShakeView(null)
                setShakeStatus(0)
            }
            if (shakeView != null) {
                setShakeStatus(1)
                // True only when enableCtrMutex is exactly 1; any null along the chain gives
                // false.
                val ctrMutex = binder().strategyConfig?.clickStrategyConfig?.enableCtrMutex == 1
                setCtrMutex(ctrMutex)
                setShakeView(shakeView)
                addShakeView(shakeView)
                AdLogger.debug("baidu shakeView show")
            } else {
                AdLogger.debug("baidu shakeView cannot show")
            }

        }
    }

    private fun bindAdInfo() {
        setupShake()
        // The last argument is true only for download type 1.
        FlowRenderHelper.bindAdContent(
            adRootView()?.findViewById(R.id.id_ad_description),
            adRootView()?.findViewById(R.id.id_adn_icon),
            adRootView()?.findViewById(R.id.id_ad_click_look),
            adRootView()?.findViewById<ImageView>(R.id.id_ad_download_img),
            binder().adMaterial?.desc,
            binder().adMaterial?.title,
            binder().adnLogo,
            binder().downloadType == 1
        )
    }

    /**
     * Puts a blurred copy of a video preview bitmap behind the video, ignoring load failures.
     */
    private class PreviewBlurTarget(
        private val imageView: ImageView
    ) : SimpleTarget<Bitmap>() {
        override fun onLoadFailed(errorDrawable: Drawable?) {
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            BlurUtil.setBlurBackground(imageView, resource)
        }
    }

}
