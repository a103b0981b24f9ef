/*
 * Base for interstitial ad templates: it shows an ad view in a full-screen, non-cancelable dialog
 * and fills its parts (owner info, logos, app info, close button, image or video, shake prompt)
 * from the render model. attach must run before showDialog so that onAdShow reaches the listener,
 * and setContentView2 must run before showDialog and setShakeAnim so that exposure tracking and
 * the shake helpers get the view. Tap and shake clicks both end in onAdClickAction, which hands
 * off to ShakeController, notifies the listener and reports the click. The close button dismisses
 * the dialog, notifies the listener and calls release, which stops the shake animation and the
 * helpers.
 */
package com.alrato.api.interstitial

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alrato.api.R
import com.alrato.api.player.VideoPlayLayout
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.player.VideoPlayListener
import com.homework.fastad.common.tool.AppInfoLayout
import com.homework.fastad.common.tool.ClickBinder
import com.homework.fastad.common.tool.ReportAdnInfo
import com.homework.fastad.common.tool.ShakeAnimator
import com.homework.fastad.common.tool.ShakeHelper
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.model.local.ShakeStartConfig
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger

import display.DensityUtil as ScreenUtil
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import apiad.AdTemplate

import interact.ShakeController
import interact.InteractView

import motion.ShakeSensorData
import motion.ClickMotion

import callback.AdCallback

import strategy.ClickStrategy

abstract class BaseInterstitialTemplate(apiAdModel: RenderModel, apiAdSlot: AdSlot) : AdTemplate(apiAdModel, apiAdSlot) {

    /**
     * Created by showDialog; cleared by dismissDialog only when the activity is alive and the
     * dialog is showing.
     */
    private var dialog: Dialog? = null
    /**
     * Set through setContentView2 and cleared on dismiss. showDialog builds exposure tracking on
     * it only if it is non-null at that moment.
     */
    var contentView: View? = null
        private set
    /**
     * Frame animation started by setShakeAnim; release stops it and rewinds it to its first frame
     * before dropping the reference.
     */
    private var shakeDrawable: AnimationDrawable? = null
    private var shakeHelper: ShakeHelper? = null
    private var shakeAnimator: ShakeAnimator? = null
    var activity: Activity? = null
        private set
    var adListener: AdCallback? = null
        private set
    /**
     * Built in showDialog; its exposure callback is what fires onAdExposure.
     */
    private var interactView: InteractView? = null

    /**
     * 处理广告点击，回调并上报
     */
    fun onAdClickAction(
        activity: Activity,
        clickType: Int,
        clickArea: Int = 9,
        clickMotion: ClickMotion? = null,
        accData: ShakeSensorData? = null
    ) {
        // isShaked below is true only when accData is passed. The shake paths pass it with
        // clickType 2, and the tap paths pass none with clickType 1.
        ShakeController.handleClick(activity, apiAdModel, apiAdSlot)
        adListener?.onAdClick(
            ClickExtraInfo(
                clickType = clickType,
                isShaked = accData != null
            )
        )

        // Passes the model's click report data, which is null when reportInfo is absent.
        ReportAdnInfo.reportClick(apiAdModel.reportInfo?.click)
    }

    /**
     * Only the drawable reference is nulled here; the animator, helper and interact view keep
     * their references after release.
     */
    open fun release() {
        shakeDrawable?.stop()
        shakeDrawable?.selectDrawable(0)
        shakeDrawable = null

        shakeAnimator?.release()
        shakeHelper?.release()
        interactView?.release()
    }

    open fun reportEvent(adnLocalCode: Int) {
        // Marks a successful load: setMaterials calls this with 1 for a ready image and 2 for a
        // ready video. The failure paths call reportLoadResult with 2 as the last argument instead
        // of 1.
        reportLoadResult(FastAdType.INTERSTITIAL, adnLocalCode, 1)
    }

    fun setContentView2(view: View?) {
        this.contentView = view
    }

    fun showDialog(activity: Activity, view: View) {
        // Returns without showing or calling onAdShow when the activity is finishing or destroyed.
        if (activity.isFinishing || activity.isDestroyed) return
        this.dialog = Dialog(activity)
        this.dialog?.setContentView(view)
        this.dialog?.setCancelable(false)
        this.dialog?.show()
        // The attributes are read after show() and written back below; MATCH_PARENT on both sides
        // plus a transparent background make the ad view fill the screen with no dialog frame.
        val params = this.dialog?.window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        this.dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        //绑定view到window
        params?.let {
            this.dialog?.window?.attributes = params
        }

        //示插屏广告
        adListener?.onAdShow()

        // If setContentView2 was not called first, no exposure tracker is made and onAdExposure
        // never fires from here.
        contentView?.let { nonNullView ->
            interactView = InteractView(FastAdType.INTERSTITIAL, nonNullView, apiAdSlot.adCodePos)
            interactView?.setOnExposure {
                adListener?.onAdExposure()
            }
        }
    }

    /**
     * If the activity is finishing or the dialog is not showing, both dialog and contentView are
     * kept as they are.
     */
    fun dismissDialog(activity: Activity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
                dialog = null
                contentView = null
            }
        }
    }

    fun fillAdOwnerInfo(
        adOwnerLayout: View?,
        logo: ImageView?,
        title: TextView?,
        desc: TextView?,
        rating: RatingBar?
    ) {
        // Without an owner, the whole owner block is hidden and no child view is touched.
        if (apiAdModel.adOwner == null) {
            adOwnerLayout?.visibility = View.GONE
            return
        }

        adOwnerLayout?.visibility = View.VISIBLE

        logo?.apply {
            if (!TextUtils.isEmpty(apiAdModel.adOwner?.logo)) {
                Glide.with(context).load(apiAdModel.adOwner?.logo).into(this)
            } else {
                visibility = View.GONE
            }
        }
        // Title and description each fall back to the ad material's text and are hidden only when
        // both sources are empty.
        title?.apply {
            if (!TextUtils.isEmpty(apiAdModel.adOwner?.title)) {
                text = apiAdModel.adOwner?.title
            } else {
                if (!TextUtils.isEmpty(apiAdModel.adMaterial?.title)) {
                    text = apiAdModel.adMaterial?.title
                } else {
                    visibility = View.GONE
                }
            }
        }
        desc?.apply {
            if (!TextUtils.isEmpty(apiAdModel.adOwner?.desc)) {
                text = apiAdModel.adOwner?.desc
            } else {
                if (!TextUtils.isEmpty(apiAdModel.adMaterial?.desc)) {
                    text = apiAdModel.adMaterial?.desc
                } else {
                    visibility = View.GONE
                }
            }
        }
        rating?.apply {
            // The rate is parsed as an integer string: "4" shows 4 stars, while "4.5", "6", a
            // missing value or non-numeric text all hide the bar.
            val rate = apiAdModel.adOwner?.rate?.toIntOrNull() ?: 0
            if (rate in 1..5) {
                this.rating = rate.toFloat()
            } else {
                visibility = View.GONE
            }
        }
    }

    fun setClickView(activity: Activity, clickView: View?, emptyView: View?) {
        // A hit type of 1 binds the whole clickView with click area 0. Any other value, including
        // a missing config (defaulting to 2), binds only emptyView with area 1.
        if ((apiAdModel.waterfallConfig?.hotAreaHitType ?: 2) == 1) {
            clickView?.apply {
                ClickBinder.bindClick(this) { clickMotion ->
                    onAdClickAction(activity, 1, 0, clickMotion)
                }
            }
        } else {
            emptyView?.apply {
                ClickBinder.bindClick(this) { clickMotion ->
                    onAdClickAction(activity, 1, 1, clickMotion)
                }
            }
        }
    }

    fun loadAdnLogo(adnLogo: ImageView?) {
        // With no logo URL or no view, the view is left untouched.
        if (!TextUtils.isEmpty(apiAdModel.adnLogo) && adnLogo != null) {
            Glide.with(adnLogo.context).load(apiAdModel.adnLogo)
                .into(adnLogo)
        }
    }

    fun setCloseButton(activity: Activity, interactClose: ImageView?) {
        interactClose?.apply {
            this.visibility = View.VISIBLE
        }
        // Side length in dp is (size - 1) * 6 + 12: the default 3 gives 24 dp, and 1 gives 12 dp.
        val closeImageSize = apiAdModel.waterfallConfig?.hotAreaClose ?: 3
        interactClose?.apply {
            this.layoutParams?.apply {
                this.height =
                    ScreenUtil.dp2px((closeImageSize - 1) * 6 + 12f)
                this.width =
                    ScreenUtil.dp2px((closeImageSize - 1) * 6 + 12f)
            }
        }
        // onAdClosed and release run even when dismissDialog skipped the dismiss because the
        // activity was finishing.
        interactClose?.setOnClickListener { closeView ->
            //关闭dialog
            dismissDialog(activity)
            adListener?.onAdClosed()
            release()
        }
    }

    fun setShakeAnim(activity: Activity, animView: ImageView?, desc: TextView?, resId: Int) {
        desc?.apply {
            visibility = View.VISIBLE
        }
        // downloadType 1 gets the download label; every other value gets the details label.
        if (apiAdModel.downloadType == 1) {
            desc?.apply {
                text = "立即下载"
            }
        } else {
            desc?.apply {
                text = "查看详情"
            }
        }
        val clickAndShake = AlraToStrategyConfig.obtainInstance().getEnableAdInteract()
        // The shake prompt needs the global interact switch and the ad's interact enable both at
        // 1, interact type 2, and a shake shield of 0.
        val currCondition = clickAndShake == 1 && (apiAdModel.interactConfig?.enable ?: 0) == 1
        val currType = apiAdModel.interactConfig?.type == 2 && apiAdModel.isAdSlotShakeShield == 0
        //判断是否要展示摇一摇视图
        if (currCondition && currType) {
            animView?.apply {
                setImageResource(resId)
            }
            // If the resource is not a frame animation, the cast yields null and no animation
            // runs, though the image stays visible.
            shakeDrawable = animView?.drawable as? AnimationDrawable
            shakeDrawable?.start()
            // Strategy 0 uses ShakeAnimator; any other strategy goes to ShakeHelper with the slot
            // and click strategy config. Both report a shake as click type 2, area 3, with the
            // sensor data.
            val strategyType = ClickStrategy.resolveStrategy(apiAdSlot, FastAdType.INTERSTITIAL, apiAdModel.strategyConfig)
            // Called when a shake helper ends: it clears the image and hides the view.
            fun destroy() {
                animView?.apply {
                    setImageResource(0)
                    visibility = View.GONE
                }
            }
            if (strategyType == 0) {
                shakeAnimator = ShakeAnimator(
                    activity,
                    apiAdModel.interactConfig,
                    contentView,
                    onShake = { accData ->
                        onAdClickAction(activity, 2, 3, null, accData)
                    },
                    onDestroy = {
                        destroy()
                    }
                ).start()
            } else {
                shakeHelper = ShakeHelper(
                    activity,
                    contentView,
                    ShakeStartConfig(
                        FastAdType.INTERSTITIAL,
                        apiAdSlot,
                        apiAdModel.interactConfig,
                        apiAdModel.strategyConfig?.clickStrategyConfig
                    ),
                    strategyType,
                    onShake = { accData ->
                        onAdClickAction(activity, 2, 3, null, accData)
                    },
                    onDestroy = {
                        destroy()
                    }
                ).start()
            }
        } else {
            // When the conditions fail, the animation view is hidden and no shake helper is
            // created.
            animView?.apply {
                visibility = View.GONE
            }
        }
    }

    fun setAppInfo(appInfoLayout: AppInfoLayout?) {
        // App info shows only for download ads whose download info is present.
        if (apiAdModel.downloadType == 1 && apiAdModel.downloadAppInfo != null) {
            appInfoLayout?.apply {
                visibility = View.VISIBLE
                bind(apiAdModel.downloadAppInfo, R.color.c_9DA0A3)
            }
        } else {
            appInfoLayout?.apply {
                visibility = View.GONE
            }
        }
    }

    fun setMaterials(
        imageView: ImageView?,
        videoView: VideoPlayLayout?,
        fileMaterials: AdMaterials.FileMaterials?
    ) {
        // A null material reports error code 1 and returns before the load start time is recorded.
        if (fileMaterials == null) {
            adListener?.onAdError(1, "fileMaterials is null")
            return
        }
        // The monotonic clock stamps the start of material loading on the slot.
        apiAdSlot.startLoadTime = SystemClock.elapsedRealtime()
        // fileType 1 is an image and 2 is a video. The slot's materialType is set before loading,
        // so it is recorded even if loading later fails.
        when (fileMaterials.fileType) {
            1 -> {
                apiAdSlot.adCodePos.materialType = 1
                if (!TextUtils.isEmpty(fileMaterials.url) && imageView != null) {
                    Glide.with(imageView.context)
                        .load(fileMaterials.url)
                        .into(object : SimpleTarget<Drawable>() {
                            // A failed image load raises an ad error and reports result 2 for
                            // material code 1.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                AdLogger.e("InterstitialAd load image error")
                                adListener?.onAdError(1, "fileMaterials image url is null")
                                reportLoadResult(FastAdType.INTERSTITIAL, 1, 2)
                            }

                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                imageView.setImageDrawable(resource)
                                reportEvent(1)
                            }
                        })
                    // The video view is hidden as soon as the image load starts, not after it
                    // succeeds.
                    videoView?.visibility = View.GONE
                } else {
                    adListener?.onAdError(1, "fileMaterials image url is null")
                }
            }

            2 -> {
                apiAdSlot.adCodePos.materialType = 2
                if (!TextUtils.isEmpty(fileMaterials.url) && videoView != null) {
                    videoView.setAdPosData(FastAdType.INTERSTITIAL, apiAdSlot.adCodePos, apiAdSlot.adPos)
                    videoView.setPreviewImageUrl(fileMaterials.videoPreviewUrl)
                    videoView.setVideoPlayReportUrls(
                        apiAdModel.reportInfo?.videoPlay,
                        apiAdModel.adnId,
                        FastAdType.INTERSTITIAL
                    )
                    // The player's ready callback reports success for code 2; on an error, the
                    // player's message is forwarded to the listener and result 2 is reported.
                    videoView.setSourceUrl(fileMaterials.url, object : VideoPlayListener {
                        override fun onReady() {
                            reportEvent(2)
                        }

                        override fun onError(position: Int, what: Int, extra: Int, message: String) {
                            adListener?.onAdError(1, "video player error:$message")
                            reportLoadResult(FastAdType.INTERSTITIAL, 2, 2)
                        }
                    })
                    // The image view is hidden once the video source is set.
                    imageView?.visibility = View.GONE
                } else {
                    adListener?.onAdError(1, "fileMaterials video url is null")
                }
            }

            else -> {
                // Any other file type raises an error whose message includes the unknown type.
                adListener?.onAdError(1, "fileMaterials type is not match:${fileMaterials.fileType}")
            }
        }
    }

    /**
     * Stores the activity and the listener; the show, click, close and load callbacks use them, so
     * this must run first.
     */
    open fun attach(activity: Activity, adListener: AdCallback?) {
        this.activity = activity
        this.adListener = adListener
    }

}
