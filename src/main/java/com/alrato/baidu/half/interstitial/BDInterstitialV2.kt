/*
 * Shows a native interstitial ad from the SDK's NativeResponse inside a full-screen dialog. showAd
 * checks the activity, picks one file material, inflates the layout, looks up the image and video
 * views, binds the side views and then calls renderMaterial. renderMaterial loads the video or the
 * image and then calls showAdDialog. showAdDialog registers the click views with the SDK and opens
 * the dialog. activity, adCallback, fileMaterials, the inherited adView and dialog are shared
 * across these steps, and showAd must run first. Closing goes through dismissDialog and stopVideo,
 * and the optional shake icon is created in setupShakeView and removed again in destroy.
 */
package com.alrato.baidu.half.interstitial

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.baidu.mobads.sdk.api.INativeVideoListener
import com.baidu.mobads.sdk.api.NativeResponse
import com.baidu.mobads.sdk.api.XNativeView
import com.bumptech.glide.Glide
import com.alrato.baidu.R
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.tool.AppInfoLayout
import com.homework.fastad.common.tool.AdViewBinder
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AlraToKtUtil

import com.bumptech.glide.request.target.SimpleTarget

import com.bumptech.glide.request.transition.Transition

import nativead.BaseNativeAd

import callback.AdCallback

import strategy.ClickStrategy

/**
 * Wraps one NativeResponse and hands it, with the render model and slot, to BaseNativeAd, whose
 * getNativeAd, dataModel and adView the methods below use.
 */
class BDInterstitialV2(
    ad: NativeResponse,
    renderModel: RenderModel,
    adSlot: AdSlot
) :
    BaseNativeAd(ad, renderModel, adSlot) {

    /**
     * Set only by showAd once the activity has passed its checks; while it is null, showAdDialog
     * and dismissDialog do nothing.
     */
    private var activity: Activity? = null
    private var adCallback: AdCallback? = null
    /**
     * Picked in showAd from the material file list; its fileType chooses the branch in
     * renderMaterial (2 video, 1 image).
     */
    private var fileMaterials: AdMaterials.FileMaterials? = null
    private var imageView: ImageView? = null
    private var videoView: XNativeView? = null
    /**
     * Created anew on each showAdDialog and set back to null by dismissDialog, but only if it was
     * showing at that time.
     */
    private var dialog: Dialog? = null

    /**
     * Takes the shake icon out of its parent, sets its status to 0 and clears the stored reference
     * before the base teardown; if there is no shake view, only the base destroy runs.
     */
    override fun destroy() {
        getShakeView()?.let { view ->
            setShakeViewStatus(0)
            view.parent?.let {
                (it as? ViewGroup)?.removeView(view)
            }
            setShakeView(null)
        }
        super.destroy()
    }

    /**
     * Returns without any callback when the activity is missing, finishing or destroyed. When it
     * does dismiss, it also clears adView, so a later showAdDialog returns early until showAd
     * inflates a new layout.
     */
    fun dismissDialog() {
        if (activity == null || activity?.isFinishing == true) {
            return
        }
        if (activity?.isDestroyed == true) {
            return
        }
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
            adView = null
        }
    }

    /**
     * Called from renderMaterial once the material is ready: straight away for video, and after
     * the image loads for images. It needs showAd to have set activity and adView first.
     */
    fun showAdDialog() {
        if (activity == null || adView == null) {
            return
        }
        if (activity?.isFinishing == true) {
            return
        }
        if (activity?.isDestroyed == true) {
            return
        }
        // The view and the click views that showOtherView collected are registered before the
        // dialog is built, so exposure and click callbacks are tied to that layout.
        getNativeAd().let { response ->
            response.registerViewForInteraction(
                adView, getClickViews(), null, object : NativeResponse.AdInteractionListener {
                    override fun onADExposed() {
                        adCallback?.onAdExposure()
                    }

                    override fun onADStatusChanged() {
                        // unused
                    }

                    override fun onADExposureFailed(i: Int) {
                        adCallback?.onAdError(i, "")
                    }

                    override fun onAdClick() {
                        // A non-zero click type counts as a shake click: it is reported and passed
                        // as type 2. For example, getClickType() of 0 gives ClickExtraInfo(1,
                        // false).
                        val type = if ((getClickType() != 0)) {
                            reportShakeClick(FastAdType.INTERSTITIAL)
                            2
                        } else {
                            1
                        }
                        adCallback?.onAdClick(ClickExtraInfo(type, (getClickType() != 0)))
                        // With shakeTriggerDestroy equal to 1, every click also runs destroy,
                        // which removes the shake icon.
                        dataModel.interactConfig?.let {
                            if (it.shakeTriggerDestroy == 1) {
                                destroy()
                            }
                        }
                    }

                    override fun onAdUnionClick() {
                        // unused
                    }

                    override fun adActReward(i: Int) {
                        // unused
                    }

                    override fun adActRewardSuccess() {
                        // unused
                    }
                }
            )
            dialog = Dialog(activity!!)
            dialog!!.setContentView(adView!!)
            // The dialog cannot be cancelled, so it closes only through the close view bound in
            // showOtherView.
            dialog!!.setCancelable(false)
            dialog!!.show()
            // The window attributes are changed after show() and written back, so the dialog fills
            // the screen; the transparent background lets only the layout show.
            val windowManger: WindowManager.LayoutParams? = dialog?.window?.attributes
            windowManger?.width = WindowManager.LayoutParams.MATCH_PARENT
            windowManger?.height = WindowManager.LayoutParams.MATCH_PARENT
            dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            if (null != windowManger) {
                dialog?.window?.attributes = windowManger
            }
            // onAdShow fires once the dialog is up. It is separate from onAdExposure, which
            // arrives later from the SDK listener.
            adCallback?.onAdShow()
        }
    }

    /**
     * Each early failure reports onAdError with code 1 and stops. The order of calls matters:
     * findMediaViews must run before renderMaterial, which reads imageView and videoView, and
     * showOtherView fills the click views that showAdDialog registers.
     */
    fun showAd(activity: Activity?, fullScreen: Boolean, adCallback: AdCallback?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            adCallback?.onAdError(1, "activity is null or finish")
            return
        }
        this.activity = activity
        this.setFullScreen(fullScreen)
        this.adCallback = adCallback
        fileMaterials = AlraToKtUtil.pickFileMaterial(dataModel.adMaterial?.fileList)
        if (fileMaterials == null) {
            adCallback?.onAdError(1, "无素材")
            return
        }
        val inflatedView = LayoutInflater.from(activity).inflate(R.layout.baidu_interstitial_v2, null)
        // If the inflated root is not a ViewGroup, adView stays null and the branch below reports
        // an error.
        adView = inflatedView as? ViewGroup
        adView ?: let {
            adCallback?.onAdError(1, "adView is null")
            return
        }
        findMediaViews()
        showOtherView()
        renderMaterial()
    }

    private fun renderMaterial() {
        // Stores the start time of material loading on the slot before either branch starts
        // loading.
        adSlot.startLoadTime = SystemClock.elapsedRealtime()
        when (fileMaterials?.fileType) {
            2 -> {
                adSlot.adCodePos.materialType = 2
                imageView?.visibility = View.GONE
                videoView?.visibility = View.VISIBLE
                // The blurred background comes from the preview image when its URL is not empty;
                // BlurImageTarget hides this view if loading fails.
                adView?.findViewById<ImageView>(R.id.id_ad_blur)
                    ?.let {
                        if (!fileMaterials?.videoPreviewUrl.isNullOrEmpty()) {
                            Glide.with(it.context).asBitmap().load(fileMaterials?.videoPreviewUrl)
                                .into(BlurImageTarget(it))
                        }
                    }
                // The video is muted and has no progress bar. The dialog is shown right after
                // render(), without waiting for playback to start.
                videoView?.apply {
                    setVideoMute(true)
                    setShowProgress(false)
                    setUseDownloadFrame(false)
                    setNativeItem(getNativeAd())
                    setNativeVideoListener(object : INativeVideoListener {
                        override fun onCompletion() {
                            // unused
                        }

                        override fun onPause() {
                            // unused
                        }

                        override fun onResume() {
                            // Renders again when playback resumes.
                            render()
                        }

                        override fun onError() {
                            AdLogger.e("baidu 视频播放错误")
                        }

                        override fun onRenderingStart() {
                            AdLogger.e("baidu 视频开始播放")
                            // For a video ad, playback is stopped as soon as rendering starts.
                            if (isVideoAd()) {
                                videoView?.stop()
                            }
                        }
                    })
                    render()
                    showAdDialog()
                }
            }
            1 -> {
                adSlot.adCodePos.materialType = 1
                imageView?.visibility = View.VISIBLE
                videoView?.visibility = View.GONE
                // Only here is the dialog shown after an asynchronous load: onResourceReady
                // reports load status 1 and shows it, while onLoadFailed reports status 2 and an
                // error instead.
                if (!TextUtils.isEmpty(fileMaterials?.url)) {
                    imageView?.let {
                        Glide.with(it.context).load(fileMaterials?.url)
                            .into(object : SimpleTarget<Drawable>() {
                                override fun onResourceReady(
                                    resource: Drawable,
                                    transition: Transition<in Drawable>?
                                ) {
                                    it.setImageDrawable(resource)
                                    reportMaterialLoad(FastAdType.INTERSTITIAL, 1, 1)
                                    showAdDialog()
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    AdLogger.e("InterstitialAd load image error")
                                    adCallback?.onAdError(1, "InterstitialAd load image error")
                                    reportMaterialLoad(FastAdType.INTERSTITIAL, 1, 2)
                                }
                            })
                        // Returns so that the missing-URL error below is not also reported after
                        // the load has started.
                        return
                    }
                }
                // Reached when the URL is empty or imageView was not found.
                adCallback?.onAdError(1, "fileMaterials image url is null")
            }
            else -> {
                adCallback?.onAdError(
                    1,
                    "fileMaterials type is not match:${fileMaterials?.fileType}"
                )
            }
        }
    }

    fun showOtherView() {
        // The app info view is bound with the download flag set when downloadType is 1.
        AdViewBinder.bindAppInfo(
            adView?.findViewById<AppInfoLayout>(R.id.id_app_info),
            dataModel.downloadType == 1,
            dataModel.downloadAppInfo,
            com.homework.fastad.R.color.c_9DA0A3
        )
        AdViewBinder.bindAdnLogo(
            adView?.findViewById<ImageView>(R.id.id_adn_logo),
            dataModel.adnLogo
        )
        // A missing waterfall config gives a close hot-area value of 3. Closing dismisses the
        // dialog, reports onAdClosed and then stops the video.
        AdViewBinder.bindCloseView(
            adView?.findViewById<ImageView>(R.id.id_ad_close),
            dataModel.waterfallConfig?.hotAreaClose ?: 3
        ) {
            dismissDialog()
            adCallback?.onAdClosed()
            stopVideo()
        }
        AdViewBinder.bindAdOwner(
            adView?.findViewById(R.id.id_ad_owner_layout),
            adView?.findViewById(R.id.id_ad_owner_logo),
            adView?.findViewById(R.id.id_ad_owner_title),
            adView?.findViewById(R.id.id_ad_owner_desc),
            adView?.findViewById(R.id.id_ad_owner_rate),
            dataModel.adOwner, dataModel.adMaterial?.title, dataModel.adMaterial?.desc
        )
        // Sets the button text and may also add the shake icon into the material card.
        setupShakeView(adView?.findViewById(R.id.id_ad_look_text))
        val clickLook = adView?.findViewById<FrameLayout>(R.id.id_ad_click_look)
        // Hit type 1 makes the whole ad view clickable, otherwise only the "look" button
        if ((dataModel.waterfallConfig?.hotAreaHitType ?: 2) == 1) {
            adView?.let { it1 -> getClickViews().add(it1) }
        } else if (clickLook != null) {
            getClickViews().add(clickLook)
        }
    }

    /**
     * Glide target for the blurred video preview: on success the bitmap is set as a blurred
     * background, and on failure the view is hidden.
     */
    class BlurImageTarget(private val imageView: ImageView) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            BlurUtil.setBlurBackground(imageView, resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            imageView.visibility = View.GONE
        }
    }

    fun stopVideo() {
        // getAndSet makes this run at most once, so later calls return before touching the video
        // view.
        if (getReleasedFlag().getAndSet(true)) return
        if (videoView != null) videoView!!.stop()
    }

    /**
     * Either view can be null if the layout lacks its id; the later calls all use ?. on them.
     */
    fun findMediaViews() {
        imageView = adView?.findViewById(R.id.id_ad_image)
        videoView = adView?.findViewById(R.id.id_ad_video)
    }

    /**
     * The label depends on downloadType being 1. The shake icon needs all of these: the global
     * switch is 1, the slot's interact enable is 1, the interact type is 2, the slot shake shield
     * is 0 and ClickStrategy resolves to 1. For example, with every value matching except a
     * strategy result of 2, the method returns after setting the text.
     */
    fun setupShakeView(textView: TextView?) {
        textView?.visibility = View.VISIBLE
        if (dataModel.downloadType == 1) {
            textView?.text = "立即下载"
        } else {
            textView?.text = "查看详情"
        }
        val globalShakeSwitch = AlraToStrategyConfig.obtainInstance().getEnableAdInteract()
        val slotShakeSwitch = dataModel.interactConfig?.enable ?: 0
        val shakeSwitch = globalShakeSwitch == 1 && slotShakeSwitch == 1
        val shakeSlotLocal = dataModel.interactConfig?.let {
            it.type == 2 && dataModel.isAdSlotShakeShield == 0
                    && ClickStrategy.resolveStrategy(
                adSlot,
                FastAdType.INTERSTITIAL, dataModel.strategyConfig
            ) == 1
        } ?: false
        val willShowShake = shakeSwitch && shakeSlotLocal
        val cardView = adView?.findViewById<CardView>(R.id.id_ad_material)
        if (!willShowShake) {
            return
        }
        // The SDK builds an 80 by 80 shake view. Its callback, run when the view goes away, clears
        // the stored view and sets the status to 0.
        val shakeIcon =
            getNativeAd().renderShakeView(
                80,
                80
            ) {
                AdLogger.i("baidu shakeView gone")
                setShakeView(null)
                setShakeViewStatus(0)
            }
        // On success the status becomes 1 and the view is stored, so destroy can remove it later.
        shakeIcon?.let { shakeIv ->
            setShakeViewStatus(1)
            setShakeView(shakeIv)
            layoutShakeView(cardView, shakeIv)

            AdLogger.i("baidu shakeView show")
        } ?: AdLogger.i("baidu shakeView cannot show")
    }

    /**
     * Strips the shake view down to its icon and centers it on the material card. A failed cast
     * throws inside the try, and the catch only prints the stack trace, so a shake icon can end up
     * only partly laid out.
     */
    fun layoutShakeView(ivMaterial: CardView?, shakeIv: View) {
        try {
            var textView: TextView? = null
            var image: ImageView? = null
            (shakeIv as? ViewGroup)?.let { cardChild ->
                for (i in 0 until cardChild.childCount) {
                    val view = cardChild.getChildAt(i)
                    if (view is ImageView) {
                        image = view
                    }
                    if (view is TextView) {
                        textView = view
                    }
                }
                textView?.let {
                    (shakeIv as? ViewGroup)?.removeView(it)
                }
                // The icon is centered vertically and its padding and margins are set to zero, so
                // that it sits in the middle of the card.
                image?.let {
                    (it.layoutParams as RelativeLayout.LayoutParams).addRule(
                        RelativeLayout.CENTER_VERTICAL,
                        RelativeLayout.TRUE
                    )
                    it.setPadding(0, 0, 0, 0)
                    val marginParams = it.layoutParams as? ViewGroup.MarginLayoutParams
                    marginParams?.setMargins(
                        0,
                        0,
                        0,
                        0
                    )
                    it.layoutParams = marginParams
                }
            }
            ivMaterial?.addView(shakeIv)
            // Setting Gravity.CENTER here centers the whole shake view in the card after it has
            // been added.
            val params = shakeIv.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER
            shakeIv.layoutParams = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
