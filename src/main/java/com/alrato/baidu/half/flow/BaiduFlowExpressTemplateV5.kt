/*
 * Renders a Baidu native ad as a half-screen flow card that shows either a single image or a muted
 * video, with an optional shake-interaction overlay. generateAdView inflates one of two layouts
 * and sets it as the root view. It then binds download info, the shake view, the texts and the
 * icons, and finally the material, which registers the click views and reports the result through
 * the render callback. The shake view, its status and the ctr mutex flag are stored through
 * inherited setters. release detaches the shake view before the base cleanup, and markExposed lets
 * exposure through only once.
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

import com.bumptech.glide.request.target.SimpleTarget

import com.bumptech.glide.request.transition.Transition

import adrender.RenderCallback

import display.DensityUtil as ScreenUtil

import strategy.ClickStrategy

/**
 * 百度 半屏Flow v5 样式模板: 自渲染视频图片两用
 */
class BaiduFlowExpressTemplateV5(
    ad: NativeResponse,
    renderModel: RenderModel,
    adSlot: AdSlot
) : BaseBaiduFlowTemplate(ad, renderModel, adSlot) {

    /**
     * False whenever waterfallConfig or its hotAreaHitType is null, because the fallback value 2
     * is not 1, so only the download area becomes clickable.
     */
    private val isHotAreaHit: Boolean
    /**
     * Looked up in generateAdView before bindMaterials runs, so addViewToContainer can register
     * it. If the layout has no such view, no click view is added in partial hot-area mode.
     */
    private var downloadLayout: LinearLayout? = null
    /**
     * Fixed pixel height used when the shake view is added, converted from 46dp once at
     * construction.
     */
    private val shakeViewHeight: Int = ScreenUtil.dp2px(46f)

    init {
        // 1: 整个广告视图作为点击热区，其他: 仅下载区域作为点击热区
        isHotAreaHit = (renderModel.waterfallConfig?.hotAreaHitType ?: 2) == 1
    }

    /**
     * Order matters here. The root view must be set before any findViewById, and downloadLayout
     * must be resolved before bindMaterials calls addViewToContainer. If the inflated view is not
     * a ViewGroup, the root is null and every later lookup on it becomes a no-op.
     */
    override fun generateAdView(activity: Activity, callback: RenderCallback?) {
        super.generateAdView(activity, callback)
        // The double-express ad position picks a separate layout; both layouts are expected to
        // share the same view ids.
        setAdRootView(if (getAdSlot().adCodePos.isDoubleExpress) {
            LayoutInflater.from(activity).inflate(R.layout.baidu_flow_express_v5_double_layout, null) as? ViewGroup
        } else {
            LayoutInflater.from(activity).inflate(R.layout.baidu_flow_express_v5_layout, null) as? ViewGroup
        })
        adRootView()?.setTag(R.id.fast_ad_10012_tpl, true)
        // Forces the card height to 60dp in pixels, regardless of the inflated layout's own
        // height.
        FlowRenderHelper.setViewHeight(adRootView(), ScreenUtil.dp2px(60f))

        downloadLayout = adRootView()?.findViewById(R.id.id_ad_download)

        // Each SDK click is wrapped in runCatching, so an exception thrown by privacyClick,
        // permissionClick or functionClick is swallowed.
        FlowRenderHelper.bindDownloadWithCallbacks(
            adRootView()?.findViewById(R.id.id_banner_app_info),
            binder().downloadType,
            binder().downloadAppInfo,
            { runCatching { nativeResponse().privacyClick() } },
            { runCatching { nativeResponse().permissionClick() } },
            { runCatching { nativeResponse().functionClick() } }
        )

        // Shake and text views are bound before the material, so the shake view is already on the
        // root when loading starts.
        bindInteractionViews()
        bindMaterials()
    }

    private fun bindMaterials() {
        // When no usable file comes back, render failure code 1 is reported and nothing is loaded
        // or registered for clicks.
        val materials = AlraToKtUtil.pickFileMaterial(binder().adMaterial?.fileList)
        if (materials == null) {
            renderCallback()?.onRenderFail(1, "图片和视频皆无")
            return
        }

        // Marks the slot's load start just before the image request or video render begins.
        getAdSlot().startLoadTime = SystemClock.elapsedRealtime()
        addViewToContainer()
        val adImage: ImageView? = adRootView()?.findViewById(R.id.id_ad_image)
        setNativeView(adRootView()?.findViewById(R.id.id_ad_video))
        val adBlurImage: ImageView? = adRootView()?.findViewById(R.id.id_ad_blur)
        // Only fileType 1 takes the image path; every other value is handled as video with
        // materialType 2.
        if (materials.fileType == 1) {
            getAdSlot().adCodePos.materialType = 1
            nativeView()?.visibility = View.GONE
            if (adImage != null) {
                val imgHeight = adImage.context.resources.getDimensionPixelSize(R.dimen.height_cardview_10012)
                // Keeps a 3:2 aspect from the card height with integer math. For example, a height
                // of 201px gives 603 / 2 = 301px wide.
                val imgWidth = imgHeight * 3 / 2
                // AT_LEAST downsampling keeps the decoded bitmap no smaller than the override
                // size, so the image stays sharp at card size.
                Glide.with(adImage.context).asBitmap().load(materials.url)
                    .override(imgWidth, imgHeight).downsample(DownsampleStrategy.AT_LEAST).into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // On success the load state is reported first, then the same bitmap
                            // fills both the image and the blurred background before render
                            // success is notified.
                            reportLoadState(FastAdType.FLOW, 1, 1)
                            adImage.setImageBitmap(resource)
                            BlurUtil.setBlurBackground(adBlurImage, resource)
                            notifyRenderSuccess()
                        }

                        // On failure the render callback is told before load state 2 is reported,
                        // and no image or blur is set.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            renderCallback()?.onRenderFail(1, "图片加载失败")
                            reportLoadState(FastAdType.FLOW, 1, 2)
                        }
                    })
            }
        } else {
            getAdSlot().adCodePos.materialType = 2
            adImage?.visibility = View.GONE
            // The blurred background is set only when a preview URL exists; otherwise the blur
            // view stays empty.
            adBlurImage?.let { blurView ->
                if (!materials.videoPreviewUrl.isNullOrEmpty()) {
                    Glide.with(blurView.context).asBitmap().load(materials.videoPreviewUrl)
                        .into(ImageBlurTarget(blurView))
                }
            }
            // The video plays muted, with no progress bar and no download frame. Render success is
            // notified right after render() is called, without waiting for playback to start.
            nativeView()?.apply {
                setVideoMute(true)
                setShowProgress(false)
                setUseDownloadFrame(false)
                setNativeItem(nativeResponse())
                setNativeVideoListener(object : INativeVideoListener {
                    override fun onError() {
                        AdLogger.e("baidu 视频播放错误")
                    }

                    override fun onRenderingStart() {
                        AdLogger.e("baidu 视频开始播放")
                        // When the base class says video should not play, playback is stopped as
                        // soon as the first frame renders.
                        if (shouldStopVideo()) {
                            nativeView()?.stop()
                        }
                    }

                    override fun onResume() {
                        // On resume, the same view is rendered again.
                        this@apply.render()
                    }

                    override fun onCompletion() {
                    }

                    override fun onPause() {
                    }
                })
                nativeView()?.render()
                notifyRenderSuccess()
            }
        }
    }

    /**
     * Given to the SDK as the dismiss callback. It clears the stored reference and resets the
     * status to 0 but does not remove the view from its parent.
     */
    private fun hideShakeView() { // 摇一摇组件消失时的回调
        AdLogger.d("baidu shakeView gone")
        setShakeView(null)
        setShakeStatus(0)
    }

    private fun layoutShakeView(shakeView: View) { // 去掉摇一摇视图中的文字后，以固定高度居中添加到广告视图
        try {
            // Scans only the direct children and keeps the last TextView and the last ImageView
            // found. Only that TextView is removed, and only that ImageView is re-centered.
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
                    // The RelativeLayout.LayoutParams cast is unchecked; if it fails, the outer
                    // catch stops the layout step and the shake view is not added.
                    if (needCheckSubImg != null) {
                        (needCheckSubImg!!.layoutParams as RelativeLayout.LayoutParams).addRule(
                            RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE
                        ) // 因为去掉了TextView，需要将剩下的Imageview居中
                        needCheckSubImg!!.setPadding(0, 0, 0, 0)
                        // Padding and margins are zeroed so the icon sits exactly in the vertical
                        // center after the text is removed.
                        needCheckSubImg!!.layoutParams =
                            (needCheckSubImg!!.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                                setMargins(0, 0, 0, 0)
                            }
                    }
                }
            }
            // A shake view that is not a ViewGroup is added unchanged.
            if (shakeView is ViewGroup) {
                removeChildShakeTextView(shakeView)
            }
            // 宽度自适应，高度固定
            adRootView()?.addView(
                shakeView, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, shakeViewHeight)
            )
            // The params read back are the ConstraintLayout ones passed to addView; constraining
            // all four edges to the parent centers the view both ways.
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

    override fun markExposed() {
        // The exposure is reported at most once per instance: getAndSet flips the flag atomically,
        // so a repeated or concurrent call returns before super.markExposed().
        if (exposedFlag().getAndSet(true)) return
        super.markExposed()
    }

    /**
     * When no shake view is attached the removal step is skipped; super.release() runs in every
     * case.
     */
    override fun release() {
        // Resets the status, detaches the view only if it still has a ViewGroup parent, and then
        // drops the stored reference.
        currentShakeView()?.let { view ->
            setShakeStatus(0)
            (view.parent as? ViewGroup)?.removeView(view)
            setShakeView(null)
        }
        super.release()
    }

    private fun bindInteractionViews() {
        setupShakeInteraction()
        bindTextAndIcon()
    }

    private fun setupShakeInteraction() {
        val interactConfig = binder().interactConfig
        val config = AlraToStrategyConfig.obtainInstance()
        // The global interact switch and this ad's own enable flag must both equal 1; a null
        // interactConfig turns shake off.
        val isShakeAllowed = config.getEnableAdInteract() == 1 && interactConfig?.enable == 1
        // Also requires interaction type 2, no shake shield on the slot, and click strategy 1 for
        // FLOW; any null value makes the check false.
        val isCtrClickMode = interactConfig?.type == 2 &&
            binder().isAdSlotShakeShield == 0 &&
            ClickStrategy.resolveStrategy(getAdSlot(), FastAdType.FLOW, binder().strategyConfig) == 1

        if (isShakeAllowed && isCtrClickMode) {
            // A null result means the SDK cannot offer shake for this ad, so the shake status
            // stays unset.
            val shakeView = nativeResponse().renderShakeView(80, 80, ::hideShakeView)
            if (shakeView != null) {
                setShakeStatus(1)
                // True only when enableCtrMutex is exactly 1; a missing config anywhere in the
                // chain gives false.
                val ctrMutex = binder().strategyConfig
                    ?.clickStrategyConfig
                    ?.enableCtrMutex == 1
                setCtrMutex(ctrMutex)
                setShakeView(shakeView) // 原始摇一摇跳转效果的view
                layoutShakeView(shakeView)
                AdLogger.d("baidu shakeView show")
            } else {
                AdLogger.d("baidu shakeView cannot show")
            }
        }
    }

    /**
     * Title and description are bound as a pair, and the network logo is loaded from
     * binder().adnLogo.
     */
    private fun bindTextAndIcon() {
        val titleView = adRootView()?.findViewById<TextView>(R.id.id_ad_title)
        val descView = adRootView()?.findViewById<TextView>(R.id.id_ad_description)
        val logoView = adRootView()?.findViewById<ImageView>(R.id.id_adn_icon)
        FlowRenderHelper.bindTextPair(titleView, descView, binder().adMaterial?.title, binder().adMaterial?.desc)
        FlowRenderHelper.loadImage(logoView, binder().adnLogo)

        val actionText = adRootView()?.findViewById<TextView>(R.id.id_ad_click_look)
        val actionIcon = adRootView()?.findViewById<ImageView>(R.id.id_ad_download_img)
        // The action icon variant depends only on whether downloadType equals 1.
        FlowRenderHelper.bindTextWithIcon(actionText, actionIcon, binder().downloadType == 1)
    }

    private fun addViewToContainer() {
        if (isHotAreaHit) { // 整个组件支持点击
            // The root view or the download layout goes into the base click list; a null view is
            // simply not added.
            adRootView()?.let { clickViews().add(it) }
        } else { // 部分区域热区
            downloadLayout?.let { clickViews().add(it) }
        }
    }

    /**
     * Holds only the target ImageView. A failed load is ignored, so the blur background is left
     * unset.
     */
    class ImageBlurTarget(private val imageView: ImageView) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            BlurUtil.setBlurBackground(imageView, resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
        }
    }
}
