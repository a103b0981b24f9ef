/*
 * Displays a native unified ad as a full-screen interstitial dialog. show() checks the activity
 * and picks one file material. It then inflates the layout and binds its views into a
 * NativeAdContainer. Next it binds app info, logo, close button, owner block, action text and
 * click areas to the ad. Finally it loads the image with Glide or binds the video MediaView. The
 * dialog only appears once that load succeeds (image ready or video initialised). The activity,
 * listener, material, adView and dialog are shared fields, so show() must run before anything else
 * touches them.
 */
package com.alrato.ylh.half.interstitial

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrato.ylh.R
import com.alrato.ylh.YlhAdUtils
import com.homework.fastad.FastAdType
import com.homework.fastad.R.color
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.tool.AdViewBinder
import com.homework.fastad.common.tool.AppInfoLayout
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AlraToKtUtil
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError
import base.BaseInterstitial
import callback.AdCallback
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import strategy.ClickStrategy

/**
 * Interstitial renderer for one NativeUnifiedADData. Each instance holds one activity, listener
 * and dialog, and is meant for a single show/close cycle: closing calls destroy(), which destroys
 * the underlying ad.
 */
internal class YlhInterstitialV2(ad: NativeUnifiedADData, renderModel: RenderModel, adSlot: AdSlot) :
        BaseInterstitial(ad, renderModel, adSlot) {

        /**
         * Built lazily with the stored activity. Its first access is in bindViews(), after show()
         * has assigned activity, so the container is created with that activity. It is both the
         * parent of adView and the dialog's content view.
         */
        private val adContainer: NativeAdContainer by lazy {
                NativeAdContainer(activity)
        }

        /**
         * Stays null until showDialog() runs, and is cleared again by dismissDialog().
         */
        private var dialog: Dialog? = null
        private var activity: Activity? = null
        private var adListener: AdCallback? = null
        private var fileMaterials: AdMaterials.FileMaterials? = null

        /**
         * Both views come from the inflated layout; loadMaterial() makes exactly one of them
         * visible depending on the file type.
         */
        private var imageView: ImageView? = null
        private var mediaView: MediaView? = null


        /**
         * Entry point: every early failure reports onAdError with code 1 and returns without
         * showing anything. Success is reported later and asynchronously, through onAdShow from
         * showDialog().
         */
        fun show(activity: Activity?, adListener: AdCallback?) {
                if (activity == null || activity.isFinishing || activity.isDestroyed) {
                        adListener?.onAdError(1, "activity is null or finish")
                        return
                }
                this.activity = activity
                this.adListener = adListener

                //获取素材
                fileMaterials =
                        AlraToKtUtil.pickFileMaterial(renderModel.adMaterial?.fileList)

                // pickFileMaterial selects from the material's file list; a null result (including
                // a null list passed in) stops the show here.
                if (fileMaterials == null) {
                        adListener?.onAdError(1, "无素材")
                        return
                }
                //加载布局
                val inflate = LayoutInflater.from(activity)
                    .inflate(R.layout.ylh_interstitial_v2_layout, null)
                // A safe cast: if the inflated root is not a ViewGroup, adView becomes null and
                // the next check reports the error.
                adView = inflate as? ViewGroup
                if (adView == null) {
                        adListener?.onAdError(1, "adView is null")
                        return
                }
                // Order matters: bindViews fills imageView and mediaView and attaches adView to
                // adContainer. bindAdViews registers clicks on that container, and only then does
                // loadMaterial start the asynchronous load that ends in showDialog.
                bindViews()
                bindAdViews()
                loadMaterial()
        }

        private fun bindViews() {
                // adView must be inside adContainer because the container, not adView, is what the
                // dialog shows and what bindAdToView binds.
                adContainer.addView(adView)
                imageView = adView?.findViewById(R.id.id_ad_image)
                mediaView = adView?.findViewById(R.id.id_ad_video)
        }

        /**
         * Dismisses only while the activity is alive and the dialog is actually showing. Clearing
         * adView in that case also makes any later showDialog call return at its first guard.
         */
        private fun dismissDialog() {
                activity?.apply {
                        if (!isFinishing && !isDestroyed) {
                                if (dialog != null && dialog?.isShowing == true) {
                                        dialog?.dismiss()
                                        dialog = null
                                        adView = null
                                }
                        }
                }
        }


        /**
         * The getAndSet flag makes repeated calls return early, so ad.destroy() runs at most once
         * per instance.
         */
        fun destroy() {
                if (destroyed.getAndSet(true)) return
                ad.destroy()
        }

        private fun loadMaterial() {
                // Load start time is stamped on the slot before either branch begins its
                // asynchronous load.
                adSlot.startLoadTime = SystemClock.elapsedRealtime()
                // The branch is chosen by fileType. 1 shows the image view, 2 shows the media
                // view, and any other value (including a null material type) falls to the error
                // branch.
                when (fileMaterials?.fileType) {
                        1 -> {
                                adSlot.adCodePos.materialType = 1
                                imageView?.visibility = View.VISIBLE
                                mediaView?.visibility = View.GONE
                                // An empty or null url skips the load and falls through to the
                                // error after this block.
                                if (!TextUtils.isEmpty(fileMaterials?.url)) {
                                        imageView?.let { image ->
                                                Glide.with(image.context)
                                                    .load(fileMaterials?.url)
                                                    .into(object : SimpleTarget<Drawable>() {
                                                            override fun onResourceReady(
                                                                    resource: Drawable,
                                                                    transition: Transition<in Drawable>?
                                                            ) {
                                                                    image.setImageDrawable(resource)
                                                                    //赋值图片加载成功
                                                                    trackEvent(FastAdType.INTERSTITIAL, 1, 1)
                                                                    // For images the dialog is shown only after Glide
                                                                    // delivers the drawable, so a slow load delays the
                                                                    // interstitial rather than showing it empty.
                                                                    showDialog()
                                                            }

                                                            // On failure the listener gets an error and a
                                                            // failure event is tracked, but no dialog is
                                                            // created.
                                                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                                                    AdLogger.e("InterstitialAd load image error")
                                                                    adListener?.onAdError(
                                                                        1,
                                                                        "InterstitialAd load image error"
                                                                    )
                                                                    //赋值图片加载失败
                                                                    trackEvent(FastAdType.INTERSTITIAL, 1, 2)
                                                            }

                                                    })
                                                // Returning here keeps the "url is null" error below
                                                // from firing once a Glide load has been started.
                                                return
                                        }
                                }
                                // Reached when the url is empty or imageView was not found in the
                                // layout.
                                adListener?.onAdError(1, "fileMaterials image url is null")
                        }

                        2 -> {
                                adSlot.adCodePos.materialType = 2
                                imageView?.visibility = View.GONE
                                mediaView?.visibility = View.VISIBLE
                                //处理背景模糊图
                                adView?.findViewById<ImageView>(R.id.id_ad_blur)?.let { imageView ->
                                        if (!fileMaterials?.videoPreviewUrl.isNullOrEmpty()) {
                                                Glide.with(imageView.context).asBitmap()
                                                    .load(fileMaterials?.videoPreviewUrl)
                                                    .into(object : SimpleTarget<Bitmap>() {
                                                            override fun onResourceReady(
                                                                    resource: Bitmap,
                                                                    transition: Transition<in Bitmap>?
                                                            ) {
                                                                    applyBlur(resource, transition)
                                                            }

                                                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                                                    imageView.visibility = View.GONE
                                                            }

                                                            // The transition argument is received but not used;
                                                            // only the bitmap is passed to BlurUtil.
                                                            fun applyBlur(
                                                                    bitmap: Bitmap,
                                                                    transition: Transition<in Bitmap>?
                                                            ) {
                                                                    BlurUtil.setBlurBackground(imageView, bitmap)
                                                            }
                                                    })
                                        }
                                }

                                // Video plays muted, also on the detail page, with no progress
                                // bar. The autoplay policy comes from YlhAdUtils for this ad
                                // position.
                                val videoOption = VideoOption.Builder()
                                    .setAutoPlayMuted(true)
                                    .setAutoPlayPolicy(YlhAdUtils.getVideoPlayType(adSlot.adPos))
                                    .setDetailPageMuted(true)
                                    .setNeedProgressBar(false)
                                    .build()
                                ad.bindMediaView(
                                    mediaView,
                                    videoOption,
                                    object : NativeADMediaListener {
                                            // The dialog is opened on video init, not on
                                            // onVideoReady or onVideoStart. The log line for
                                            // loaded is printed here too, while onVideoLoaded
                                            // itself is empty.
                                            override fun onVideoInit() {
                                                    AdLogger.d("onVideoInit")
                                                    AdLogger.d("onVideoLoaded")
                                                    //赋值视频加载成功
                                                    trackEvent(FastAdType.INTERSTITIAL, 2, 1)
                                                    showDialog()
                                            }

                                            override fun onVideoLoading() {
                                                    AdLogger.d("onVideoLoading")
                                            }

                                            override fun onVideoReady() {
                                                    AdLogger.d("onVideoReady")
                                            }

                                            override fun onVideoStop() {

                                            }

                                            override fun onVideoPause() {
                                                    AdLogger.d("onVideoPause")
                                            }

                                            override fun onVideoStart() {
                                                    AdLogger.d("onVideoStart")
                                            }

                                            override fun onVideoLoaded(p0: Int) {
                                            }

                                            override fun onVideoCompleted() {
                                                    AdLogger.d("onVideoCompleted")
                                            }

                                            override fun onVideoResume() {
                                                    AdLogger.d("onVideoResume")
                                            }

                                            override fun onVideoClicked() {
                                            }

                                            // The SDK error code is passed through when present,
                                            // otherwise 1. When p0 is null, string concatenation
                                            // appends the text "null" to the message.
                                            override fun onVideoError(p0: AdError?) {
                                                    adListener?.onAdError(
                                                        p0?.errorCode ?: 1,
                                                        "video player error" + p0?.errorMsg
                                                    )
                                                    //赋值视频播放失败
                                                    trackEvent(FastAdType.INTERSTITIAL, 2, 2)
                                            }
                                    })
                        }

                        else -> {
                                // The unexpected fileType value is included in the message to aid
                                // diagnosis.
                                adListener?.onAdError(1, "fileMaterials type is not match:${fileMaterials?.fileType}")
                        }
                }
        }


        /**
         * Called from the load callbacks, possibly after the activity has finished or after a
         * close cleared adView. Both cases return without creating a dialog.
         */
        private fun showDialog() {
                if (activity == null || adView == null) return
                activity?.apply {
                        if (isFinishing || isDestroyed) return
                }
                // The event listener is attached only now, so click, exposure and error callbacks
                // are wired just before the dialog becomes visible.
                ad.setNativeAdEventListener(object : NativeADEventListener {
                        override fun onADClicked() {
                                // Click type is 2 when checkInteractive() is true (and a
                                // second-jump click is tracked), otherwise 1. For example, an
                                // interactive click reports ClickExtraInfo(2, true, true).
                                val clickType = if (checkInteractive()) {
                                        //赋值二跳点击
                                        trackClick(FastAdType.INTERSTITIAL)
                                        2
                                } else {
                                        1
                                }
                                adListener?.onAdClick(
                                    ClickExtraInfo(
                                        clickType,
                                        checkInteractive(),
                                        true
                                    )
                                )
                                // When the interact config asks for it (shakeTriggerDestroy == 1),
                                // a click also triggers closeOnShake.
                                renderModel.interactConfig?.let {
                                        if (it.shakeTriggerDestroy == 1) {
                                                closeOnShake()
                                        }
                                }
                        }

                        // A null SDK error is mapped to code 1 with a fixed message so the
                        // listener always receives a code and text.
                        override fun onADError(p0: AdError?) {
                                if (p0 != null) {
                                        adListener?.onAdError(p0.errorCode, p0.errorMsg)
                                } else {
                                        adListener?.onAdError(1, "ylh insert onADError")
                                }

                        }

                        // closeOnShake is called before the exposure callback when
                        // checkShakeCloseEnabled() allows it.
                        override fun onADExposed() {
                                if (checkShakeCloseEnabled()) {
                                        closeOnShake()
                                }
                                adListener?.onAdExposure()
                        }

                        override fun onADStatusChanged() {
                        }

                })
                // The non-null assertion relies on the activity check at the top of this method.
                dialog = Dialog(activity!!)
                dialog?.setContentView(adContainer)
                dialog?.setCancelable(false)
                dialog?.show()
                // Window attributes are changed after show(); the copied attributes are then set
                // back on the window so the dialog fills the screen in both directions.
                val attributes =
                        dialog?.window?.attributes?.apply {
                                width = WindowManager.LayoutParams.MATCH_PARENT
                                height = WindowManager.LayoutParams.MATCH_PARENT
                        }
                // A transparent window background lets the layout's own background (and blur)
                // define the look instead of the default dialog frame.
                dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                if (attributes != null) {
                        dialog?.window?.attributes = attributes
                }
                // onAdShow fires synchronously right after the dialog is shown; exposure is
                // reported separately by the SDK through onADExposed.
                adListener?.onAdShow()

        }

        /**
         * Label depends on downloadType: 1 gives "立即下载" (download), anything else "查看详情"
         * (details). The close mode is also configured here, once per bind.
         */
        private fun setActionText(actionText: TextView?) {
                actionText?.visibility = View.VISIBLE
                //设置按钮文字
                if (renderModel.downloadType == 1) {
                        actionText?.text = "立即下载"
                } else {
                        actionText?.text = "查看详情"
                }
                setupCloseMode()
        }

        /**
         * Shake-to-close needs two things. The global strategy must enable interaction, and this
         * ad's interact config must be present with enable == 1.
         */
        private fun setupCloseMode() {
                val interactConfig = renderModel.interactConfig
                val shakeClose =
                        AlraToStrategyConfig.obtainInstance()
                            .getEnableAdInteract() == 1
                                && interactConfig != null && interactConfig.enable == 1
                // The shake condition also needs interact type 2, no slot-level shake shield (0),
                // and the click strategy for this slot resolving to 1. For example, type 2 with
                // isAdSlotShakeShield 1 falls back to the close button only.
                val shake = interactConfig?.type == 2
                        && renderModel.isAdSlotShakeShield == 0
                        && ClickStrategy.resolveStrategy(
                    adSlot,
                    FastAdType.INTERSTITIAL,
                    renderModel.strategyConfig
                ) == 1

                // Both flags must hold to start shaking; otherwise only the close control is
                // shown.
                if (shakeClose && shake) {
                        startShake(1)
                } else {
                        showCloseOnly(true)
                }
        }

        /**
         * Binds all static parts of the layout and registers click views. It runs before any
         * material is loaded, so the ad is bound to its views before the dialog exists.
         */
        private fun bindAdViews() {
                val clickGroup = adView?.findViewById<AppInfoLayout>(R.id.id_app_info)
                AdViewBinder.bindAppInfo(
                        clickGroup,
                        renderModel.downloadType == 1,
                        renderModel.downloadAppInfo,
                        color.c_9DA0A3
                )
                AdViewBinder.bindAdnLogo(adView?.findViewById(R.id.id_adn_logo), renderModel.adnLogo)
                //设置关闭
                AdViewBinder.bindCloseView(
                        adView?.findViewById<ImageView>(R.id.id_ad_close),
                        renderModel.waterfallConfig?.hotAreaClose ?: 3
                ) {
                        // Close sequence: dismiss the dialog, notify the listener, then destroy
                        // the ad. Destroying last keeps the ad alive until the callback has run.
                        dismissDialog()
                        //关闭回调
                        adListener?.onAdClosed()
                        destroy()
                }
                AdViewBinder.bindAdOwner(
                        adView?.findViewById(R.id.id_ad_owner_layout),
                        adView?.findViewById(R.id.id_ad_owner_logo),
                        adView?.findViewById(R.id.id_ad_owner_title),
                        adView?.findViewById(R.id.id_ad_owner_desc),
                        adView?.findViewById(R.id.id_ad_owner_rate),
                        renderModel.adOwner,
                        renderModel.adMaterial?.title,
                        renderModel.adMaterial?.desc
                )

                //点击文案
                setActionText(adView?.findViewById(R.id.id_ad_look_text))
                //点击区域
                val clickLookLayout = adView?.findViewById<FrameLayout>(R.id.id_ad_click_look)
                // A hit type of 1 makes the whole adView clickable. Any other value, including the
                // default 2 when no config is present, limits clicks to the "look" button area (if
                // found).
                if ((renderModel.waterfallConfig?.hotAreaHitType ?: 2) == 1) {
                        adView?.let {
                                clickViews.add(it)
                        }
                } else {
                        clickLookLayout?.apply {
                                clickViews.add(this)
                        }
                }
                // Registers the collected click views with the SDK on adContainer. Clicks on them
                // are then reported through the NativeADEventListener set in showDialog.
                ad.bindAdToView(
                    activity,
                    adContainer,
                    FrameLayout.LayoutParams(0, 0),
                    clickViews
                )
        }
}
