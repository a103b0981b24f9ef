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

import androidx.constraintlayout.widget.ConstraintLayout

import com.baidu.mobads.sdk.api.INativeVideoListener
import com.baidu.mobads.sdk.api.NativeResponse
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.alrato.baidu.R
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.template.FlowRenderHelper
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AlraToKtUtil
import com.homework.fastad.util.AdLogger

import o00OO0OO.OooOOO0_2

import o00OO0o0.OooOOOO_2

import listener.AdErrorListener

import display.DensityUtil as ScreenUtil

import strategy.ClickStrategy

/**
 * 百度 半屏Flow v5 样式模板: 自渲染视频图片两用
 */
class BaiduFlowExpressTemplateV5(
    ad: NativeResponse,
    renderModel: RenderModel,
    adSlot: AdSlot
) : BaseFlowTemplate(ad, renderModel, adSlot) {

    private val isHotAreaHit: Boolean
    private var downloadLayout: LinearLayout? = null
    private val shakeViewHeight: Int = ScreenUtil.dp2px(46f)

    init {
        // 1: 整个广告视图作为点击热区，其他: 仅下载区域作为点击热区
        isHotAreaHit = (renderModel.waterfallConfig?.hotAreaHitType ?: 2) == 1
    }

    override fun bindView(activity: Activity, errorListener: AdErrorListener?) {
        super.bindView(activity, errorListener)
        adView = if (adTracker.adCodePos.isDoubleExpress) {
            LayoutInflater.from(activity).inflate(R.layout.baidu_flow_express_v5_double_layout, null) as? ViewGroup
        } else {
            LayoutInflater.from(activity).inflate(R.layout.baidu_flow_express_v5_layout, null) as? ViewGroup
        }
        adView?.setTag(R.id.fast_ad_10012_tpl, true)
        // The root is forced to a 60 dp height regardless of which layout was inflated.
        FlowRenderHelper.setViewHeight(adView, ScreenUtil.dp2px(60f))

        downloadLayout = adView?.findViewById(R.id.id_ad_download)

        FlowRenderHelper.bindDownloadWithCallbacks(
            adView?.findViewById(R.id.id_banner_app_info),
            renderModel.downloadType,
            renderModel.downloadAppInfo,
            { runCatching { nativeResponse.privacyClick() } },
            { runCatching { nativeResponse.permissionClick() } },
            { runCatching { nativeResponse.functionClick() } }
        )

        bindInteractionViews()
        bindMaterials()
    }

    private fun bindMaterials() {
        val materials = AlraToKtUtil.pickFileMaterial(renderModel.adMaterial?.fileList)
        if (materials == null) {
            // With neither an image nor a video, rendering stops before any view is added as a
            // click hot area.
            errorListener?.reportError(1, "图片和视频皆无")
            return
        }

        // The load start time is recorded before any image or video request begins, so the tracked
        // load duration covers the material fetch.
        adTracker.setStartLoadTime(SystemClock.elapsedRealtime())
        // Hot-area registration needs downloadLayout, which bindView looks up before calling this
        // method.
        addViewToContainer()
        val adImage: ImageView? = adView?.findViewById(R.id.id_ad_image)
        videoView = adView?.findViewById(R.id.id_ad_video)
        val adBlurImage: ImageView? = adView?.findViewById(R.id.id_ad_blur)
        // fileType 1 is treated as an image; every other value goes to the video branch.
        if (materials.fileType == 1) {
            adTracker.adCodePos.materialType = 1
            videoView?.visibility = View.GONE
            if (adImage != null) {
                val imgHeight = context.resources.getDimensionPixelSize(R.dimen.height_cardview_10012)
                // The image is decoded at a 3:2 ratio of the card height, e.g. a 100 px height
                // gives 150 x 100 px.
                val imgWidth = imgHeight * 3 / 2
                Glide.with(adImage.context).asBitmap().load(materials.url)
                    .override(imgWidth, imgHeight).downsample(DownsampleStrategy.`OooO00o`).into(object : OooOOO0_2<Bitmap>() {
                        override fun OooO0oo(resource: Bitmap, transition: OooOOOO_2<in Bitmap>?) {
                            // The event with status 1 marks a successful image load and is sent
                            // before the bitmap is shown and rendering is notified.
                            reportEvent(FastAdType.FLOW, 1, 1)
                            adImage.setImageBitmap(resource)
                            BlurUtil.applyBlur(adBlurImage, resource)
                            notifyRendered()
                        }

                        override fun OooO(errorDrawable: Drawable?) {
                            errorListener?.reportError(1, "图片加载失败")
                            // A failed image load reports the error and sends the event with
                            // status 2; notifyRendered is never called on this path.
                            reportEvent(FastAdType.FLOW, 1, 2)
                        }
                    })
            }
        } else {
            adTracker.adCodePos.materialType = 2
            adImage?.visibility = View.GONE
            adBlurImage?.let { blurView ->
                if (!materials.videoPreviewUrl.isNullOrEmpty()) {
                    Glide.with(blurView.context).asBitmap().load(materials.videoPreviewUrl)
                        .into(ImageBlurTarget(blurView))
                }
            }
            videoView?.apply {
                setVideoMute(true)
                setShowProgress(false)
                setUseDownloadFrame(false)
                setNativeItem(nativeResponse)
                setNativeVideoListener(object : INativeVideoListener {
                    override fun onError() {
                        AdLogger.e("baidu 视频播放错误")
                    }

                    override fun onRenderingStart() {
                        AdLogger.e("baidu 视频开始播放")
                        // If the host asks for a stop during rendering, playback is stopped as
                        // soon as the first frame is drawn.
                        if (isStopWhenRendering()) {
                            videoView?.stop()
                        }
                    }

                    override fun onResume() {
                        // Resuming re-renders the same video view, so playback restarts after a
                        // pause.
                        this@apply.render()
                    }

                    override fun onCompletion() {
                    }

                    override fun onPause() {
                    }
                })
                videoView?.render()
                // For video, the render notification fires right after render() is requested,
                // without waiting for onRenderingStart; images notify only after the bitmap
                // arrives.
                notifyRendered()
            }
        }
    }

    private fun hideShakeView() { // 摇一摇组件消失时的回调
        AdLogger.d("baidu shakeView gone")
        // Clearing the reference and state means release() later skips removal for a shake view
        // that already went away.
        shakeView = null
        shakeState = 0
    }

    private fun layoutShakeView(shakeView: View) { // 去掉摇一摇视图中的文字后，以固定高度居中添加到广告视图
        try {
            // The last TextView and the last ImageView among direct children are the ones acted
            // on; earlier ones are left alone.
            fun removeChildShakeTextView(parentView: ViewGroup?) {
                var needRemoveSubView: View? = null
                var needCheckSubImg: ImageView? = null
                parentView?.let {
                    for (i in 0 until it.childCount) {
                        val subView = it.getChildAt(i)
                        if (subView is TextView) {
                            needRemoveSubView = subView
                        }
                        if (subView is ImageView) {
                            needCheckSubImg = subView
                        }
                    }
                    needRemoveSubView?.let { removeView -> it.removeView(removeView) }
                    if (needCheckSubImg != null) {
                        (needCheckSubImg!!.layoutParams as RelativeLayout.LayoutParams).addRule(
                            RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE
                        ) // 因为去掉了TextView，需要将剩下的Imageview居中
                        needCheckSubImg!!.setPadding(0, 0, 0, 0)
                        // If the params are not margin params this assigns null to layoutParams.
                        needCheckSubImg!!.layoutParams =
                            (needCheckSubImg!!.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                                setMargins(0, 0, 0, 0)
                            }
                    }
                }
            }
            if (shakeView is ViewGroup) {
                removeChildShakeTextView(shakeView)
            }
            // 宽度自适应，高度固定
            adView?.addView(
                shakeView, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, shakeViewHeight)
            )
            // Constraining all four sides to the parent centers the fixed-height shake view over
            // the ad view.
            shakeView.layoutParams = (shakeView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun show() {
        // show() runs at most once per instance: getAndSet flips the flag atomically, so a
        // repeated or concurrent call returns before super.show().
        if (shownFlag.getAndSet(true)) return
        super.show()
    }

    /**
     * When no shake view is attached this returns early and super.release() is never reached; only
     * a template that rendered a shake view reaches the base release.
     */
    override fun release() {
        val view = shakeView ?: return
        shakeState = 0
        (view.parent as? ViewGroup)?.removeView(view)
        shakeView = null
        super.release()
    }

    private fun bindInteractionViews() {
        setupShakeInteraction()
        bindTextAndIcon()
    }

    private fun setupShakeInteraction() {
        val interactConfig = renderModel.interactConfig
        val config = AlraToStrategyConfig.getInstance()
        // The shake view needs the global switch and the slot's interaction config both enabled; a
        // null interactConfig disables it.
        val isShakeAllowed = config.getShakeSwitch() == 1 && interactConfig?.enable == 1
        val isCtrClickMode = interactConfig?.type == 2 &&
            renderModel.isAdSlotShakeShield == 0 &&
            ClickStrategy.getClickType(adTracker, FastAdType.FLOW, renderModel.strategyConfig) == 1

        if (isShakeAllowed && isCtrClickMode) {
            // The returned view may be null, in which case shakeState stays unchanged and nothing
            // is added.
            val shakeView = nativeResponse.renderShakeView(80, 80, ::hideShakeView)
            if (shakeView != null) {
                shakeState = 1
                val ctrMutex = renderModel.strategyConfig
                    ?.clickStrategyConfig
                    ?.enableCtrMutex == 1
                // The CTR mutex flag is set only when a shake view was actually created.
                enableCtrMutex = ctrMutex
                this.shakeView = shakeView // 原始摇一摇跳转效果的view
                layoutShakeView(shakeView)
                AdLogger.d("baidu shakeView show")
            } else {
                AdLogger.d("baidu shakeView cannot show")
            }
        }
    }

    private fun bindTextAndIcon() {
        val titleView = adView?.findViewById<TextView>(R.id.id_ad_title)
        val descView = adView?.findViewById<TextView>(R.id.id_ad_description)
        val logoView = adView?.findViewById<ImageView>(R.id.id_adn_icon)
        FlowRenderHelper.bindTextPair(titleView, descView, renderModel.adMaterial?.title, renderModel.adMaterial?.desc)
        FlowRenderHelper.loadImage(logoView, renderModel.adnLogo)

        val actionText = adView?.findViewById<TextView>(R.id.id_ad_click_look)
        val actionIcon = adView?.findViewById<ImageView>(R.id.id_ad_download_img)
        FlowRenderHelper.bindTextWithIcon(actionText, actionIcon, renderModel.downloadType == 1)
    }

    private fun addViewToContainer() {
        if (isHotAreaHit) { // 整个组件支持点击
            // With the full hot area the whole ad view is clickable; otherwise only the download
            // area is, and nothing is added if it was not found.
            adView?.let { containerList.add(it) }
        } else { // 部分区域热区
            downloadLayout?.let { containerList.add(it) }
        }
    }

    class ImageBlurTarget(private val imageView: ImageView) : OooOOO0_2<Bitmap>() {
        override fun OooO0oo(resource: Bitmap, transition: OooOOOO_2<in Bitmap>?) {
            BlurUtil.applyBlur(imageView, resource)
        }

        override fun OooO(errorDrawable: Drawable?) {
        }
    }
}
