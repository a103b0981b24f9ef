/*
 * Renders a KsNativeAd as an interstitial inside a full-screen, non-cancelable Dialog, taking
 * texts, logos, click areas and one chosen image or video material from a RenderModel. show checks
 * the activity, picks the material, inflates and binds the layout, then calls loadMaterial. Only
 * the image-ready or video-ready callback calls showDialog, which registers the view for
 * interaction and opens the dialog, so the dialog never appears before its material. Failures at
 * any stage go to the AdCallback through onAdError instead. A shake animation runs only when
 * global, per-ad and click-strategy settings all agree, and destroyShake or release stops it.
 */
package com.alrato.ks.half.interstitial

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.AnimationDrawable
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
import com.alrato.ks.R
import com.alrato.ks.half.play.KsVideoPlayLayout
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.player.VideoPlayListener
import com.homework.fastad.common.tool.AdViewBinder
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AlraToKtUtil
import com.kwad.sdk.api.KsNativeAd
import com.bumptech.glide.request.target.SimpleTarget as ImageTarget
import com.bumptech.glide.request.transition.Transition as ImageTransition
import adbase.BaseInterstitialAd
import callback.AdCallback
import strategy.ClickStrategy

/**
 * Every use of ad is null-safe, so with a null ad the view still shows, but no interaction is
 * registered and no video play events are reported.
 */
class KsInterstitialV2(
    val ad: KsNativeAd?,
    private val renderModel: RenderModel,
    adSlot: AdSlot
) : BaseInterstitialAd(adSlot) {

    /**
     * Kept from show so that dismissDialog and showDialog can check that the activity is still
     * alive before they touch the dialog.
     */
    private var activity: Activity? = null
    private var adListener: AdCallback? = null
    /**
     * Chosen once per show call. In loadMaterial, fileType 1 takes the image path, 2 takes the
     * video path, and any other value is an error.
     */
    private var fileMaterials: AdMaterials.FileMaterials? = null
    private var dialog: Dialog? = null
    private var videoPlayLayout: KsVideoPlayLayout? = null
    private var adImage: ImageView? = null
    /**
     * Kept so that destroyShake and release can stop the frame animation and reset it to its first
     * frame.
     */
    private var shakeAnimation: AnimationDrawable? = null

    /**
     * Must run after setAdView in show, because both lookups go through getAdView.
     */
    private fun bindViews() {
        adImage = getAdView()?.findViewById(R.id.id_ad_image)
        videoPlayLayout = getAdView()?.findViewById(R.id.id_ad_video)
    }

    /**
     * Returns early once isShakeDestroyed reports true. Otherwise it marks the shake destroyed,
     * sets status 0, clears and hides the shake image, and rewinds the animation before the base
     * teardown.
     */
    override fun destroyShake() {
        if (isShakeDestroyed()) return
        setShakeDestroyed(true)
        setShakeStatus(0)
        getAdView()?.findViewById<ImageView>(R.id.id_ad_shake)?.apply {
            setImageResource(0)
            visibility = View.GONE
        }
        shakeAnimation?.stop()
        shakeAnimation?.selectDrawable(0)
        super.destroyShake()
    }

    /**
     * Any failure before loading starts reports onAdError with code 1 and returns without showing
     * anything. Views are bound before loadMaterial because it needs adImage and videoPlayLayout.
     */
    fun show(activity: Activity?, listener: AdCallback?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            listener?.onAdError(1, "activity is null or finish")
            return
        }
        this.activity = activity
        this.adListener = listener
        // A null result stops here, before any layout is inflated.
        fileMaterials = AlraToKtUtil.pickFileMaterial(renderModel.adMaterial?.fileList)
        if (fileMaterials == null) {
            listener?.onAdError(1, "无素材")
            return
        }
        // Inflated with a null parent, so the root's own layout params are ignored; showDialog
        // sizes the window to match the screen instead.
        setAdView(
            LayoutInflater.from(activity).inflate(R.layout.ks_interstitial_v2_layout, null) as? ViewGroup
        )
        if (getAdView() == null) {
            listener?.onAdError(1, "adView is null")
            return
        }
        bindViews()
        bindAdViews()
        loadMaterial()
    }

    fun release() {
        // getAndSet(true) lets only the first caller destroy the player and drop the animation;
        // any later call returns at once.
        if (getReleasedFlag().getAndSet(true)) return
        videoPlayLayout?.destroy()
        shakeAnimation?.stop()
        shakeAnimation?.selectDrawable(0)
        shakeAnimation = null
    }

    private fun dismissDialog() {
        // Once the activity is finishing or destroyed this does nothing. The dialog and ad view
        // are cleared only if the dialog is showing.
        if (activity == null || activity?.isFinishing == true || activity?.isDestroyed == true) return
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
            setAdView(null)
        }
    }

    private fun setupShakeView(shakeImageView: ImageView?, downloadTextView: TextView?) {
        downloadTextView?.visibility = View.VISIBLE
        // The label depends only on downloadType: 1 picks the first text and any other value picks
        // the second.
        if (renderModel.downloadType == 1) {
            downloadTextView?.text = "立即下载"
        } else {
            downloadTextView?.text = "查看详情"
        }
        // Shake turns on only when the global interact switch is 1, the ad's enable is 1 (a
        // missing config counts as 0), its type is 2, the slot shake shield is 0 and the
        // interstitial click strategy resolves to 1. For example, a type-2 config with enable 1
        // still falls back if the global switch returns 0.
        val interstitialShakeStatus = AlraToStrategyConfig.obtainInstance().getEnableAdInteract()
        val interactConfig = renderModel.interactConfig
        val openStatus = interactConfig?.enable ?: 0
        val shakeOpen = interstitialShakeStatus == 1 && openStatus == 1
        val shakeTypeMatch = interactConfig?.type == 2 && renderModel.isAdSlotShakeShield == 0 &&
            ClickStrategy.resolveStrategy(
                getAdSlot(), FastAdType.INTERSTITIAL, renderModel.strategyConfig
            ) == 1
        if (shakeOpen && shakeTypeMatch) {
            setShakeStatus(1)
            shakeImageView?.setImageResource(R.drawable.anim_intertitial_shake)
            // The cast yields null if the resource is not an animation list, and then nothing
            // starts.
            shakeAnimation = shakeImageView?.drawable as? AnimationDrawable
            shakeAnimation?.start()
        } else {//没开启配置 或摇一摇类型不正确 不开启摇一摇
            setShakeDisabled(true)
        }
    }

    private fun bindAdViews() {
        // Fills the static parts of the ad view and the getClickViews map that showDialog later
        // passes to registerViewForInteraction.
        AdViewBinder.bindAppInfo(
            getAdView()?.findViewById(R.id.id_app_info),
            renderModel.downloadType == 1,
            renderModel.downloadAppInfo,
            com.homework.fastad.R.color.c_9DA0A3
        )
        AdViewBinder.bindAdnLogo(
            getAdView()?.findViewById(R.id.id_adn_logo),
            renderModel.adnLogo
        )
        // Without a waterfall config the close hit area is 3. The handler dismisses the dialog,
        // reports onAdClosed, then releases the player and animation.
        AdViewBinder.bindCloseView(
            //关闭点击区扩大
            getAdView()?.findViewById(R.id.id_ad_close), renderModel.waterfallConfig?.hotAreaClose ?: 3
        ) {
            dismissDialog()
            adListener?.onAdClosed()
            release()
        }
        AdViewBinder.bindAdOwner(
            getAdView()?.findViewById(R.id.id_ad_owner_layout),
            getAdView()?.findViewById(R.id.id_ad_owner_logo),
            getAdView()?.findViewById(R.id.id_ad_owner_title),
            getAdView()?.findViewById(R.id.id_ad_owner_desc),
            getAdView()?.findViewById(R.id.id_ad_owner_rate),
            renderModel.adOwner,
            renderModel.adMaterial?.title, renderModel.adMaterial?.desc
        )
        //摇一摇区
        setupShakeView(
            getAdView()?.findViewById(R.id.id_ad_shake),
            getAdView()?.findViewById(R.id.id_ad_look_text)
        )
        val clickLayout = getAdView()?.findViewById<FrameLayout>(R.id.id_ad_click_look)
        // A missing hit type counts as 2 and takes the else branch, so only the look layout is
        // clickable, and only if the layout has it. Type 1 registers the whole root view instead.
        // Both branches store the value 2.
        when (renderModel.waterfallConfig?.hotAreaHitType ?: 2) {
            1 -> {
                //全屏
                getAdView()?.apply {
                    getClickViews()[this] = 2
                }
            }

            else -> {
                if (clickLayout != null) {
                    getClickViews()[clickLayout] = 2
                }
            }
        }
    }

    private fun showDialog() {
        // Called only from a material-ready callback. If the activity is gone or the ad view is
        // null, it returns without firing any callback.
        if (activity == null || activity?.isFinishing == true || activity?.isDestroyed == true) return

        val adView = getAdView() ?: return
        // Registration happens before the dialog is created, so the ad view is already registered
        // when it first appears.
        ad?.registerViewForInteraction(activity, adView, getClickViews(),
            object : KsNativeAd.AdInteractionListener {
                override fun onAdShow(nativeAd: KsNativeAd?) {
                    adListener?.onAdExposure()
                }

                // Returning false leaves the download confirmation to the SDK, which shows its own
                // tips dialog.
                override fun handleDownloadDialog(listener: DialogInterface.OnClickListener?): Boolean {
                    return false
                }

                override fun onDownloadTipsDialogShow() {

                }

                override fun onDownloadTipsDialogDismiss() {

                }

                override fun onAdClicked(view: View?, nativeAd: KsNativeAd?) {
                    // A shake-triggered click is reported through reportShakeClick and gets click
                    // type 2; a plain tap gets 1.
                    val ks = if (this@KsInterstitialV2.isShakeClick()) {
                        this@KsInterstitialV2.reportShakeClick(FastAdType.INTERSTITIAL)
                        2
                    } else {
                        1
                    }
                    adListener?.onAdClick(ClickExtraInfo(ks, this@KsInterstitialV2.isShakeClick(), true))
                    //点击销
                    if (renderModel.interactConfig?.shakeTriggerDestroy == 1) {
                        destroyShake()
                    }
                }
            })
        dialog = Dialog(activity!!).apply {
            setContentView(adView)
            // A non-cancelable dialog ignores back presses and outside touches, so here only the
            // close view's handler dismisses it.
            setCancelable(false)
            show()
        }

        val window = dialog?.window
        // The attributes are changed after show() and written back, which makes the window fill
        // the screen with a transparent background behind the layout.
        val params = if (dialog != null && window != null) window.attributes else null
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.attributes = params
        if (needDestroyShake()) {
            destroyShake()
        }
        // onAdShow fires once the dialog is up; onAdExposure comes separately from the SDK's
        // onAdShow.
        adListener?.onAdShow()
    }

    private fun loadMaterial() {
        // Records the load start on the slot. Either branch ends in showDialog on success, or in
        // onAdError with code 1 on failure.
        getAdSlot().startLoadTime = SystemClock.elapsedRealtime()
        when {
            fileMaterials?.fileType == 1 -> {
                getAdSlot().adCodePos.materialType = 1
                adImage?.visibility = View.VISIBLE
                videoPlayLayout?.visibility = View.GONE
                // An empty or null URL, or a missing image view, reports an error without any
                // material load report.
                if (!TextUtils.isEmpty(fileMaterials?.url) && adImage != null) {
                    adImage?.let {
                        // The target sets the drawable before calling showDialog, so the image is
                        // in place when the dialog opens.
                        Glide.with(it.context)
                            .load(fileMaterials?.url)
                            .into(object : ImageTarget<Drawable>() {
                                override fun onResourceReady(
                                    resource: Drawable,
                                    transition: ImageTransition<in Drawable>?
                                ) {
                                    it.setImageDrawable(resource)
                                    // Arguments are material type 1 with result 1; the failure
                                    // path below reports result 2.
                                    reportMaterialLoad(FastAdType.INTERSTITIAL, 1, 1)
                                    showDialog()
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    AdLogger.i("InterstitialAd load image error")
                                    adListener?.onAdError(1, "InterstitialAd load image error")
                                    reportMaterialLoad(FastAdType.INTERSTITIAL, 1, 2)
                                }
                            })
                    }
                } else {
                    adListener?.onAdError(1, "fileMaterials image url is null")
                }
            }

            fileMaterials?.fileType == 2 -> {
                // A video needs a non-empty URL; otherwise it reports the same mismatch message as
                // an unknown type.
                if (fileMaterials?.url?.isNotEmpty() == true) {
                    getAdSlot().adCodePos.materialType = 2
                    adImage?.visibility = View.GONE
                    videoPlayLayout?.visibility = View.VISIBLE
                    //视频素材
                    val infoView = getAdView()?.findViewById<ImageView>(R.id.id_ad_blur)

                    videoPlayLayout?.apply {
                        setAdPosData(FastAdType.INTERSTITIAL, getAdSlot().adCodePos, getAdSlot().adPos)
                        setPreviewImageUrl(fileMaterials?.videoPreviewUrl)
                        setSourceUrl(fileMaterials?.url, object : VideoPlayListener {
                            override fun onFrameReady() {
                                // Fills the blur view with a blurred copy of the first video
                                // frame.
                                BlurUtil.setBlurBackground(infoView, videoPlayLayout?.firstFrameBitmap)
                            }

                            override fun onCompleted(position: Int) {
                                ad?.reportAdVideoPlayEnd()
                            }

                            override fun onStart() {
                                ad?.reportAdVideoPlayStart()
                                //视频上报。
                            }

                            // The dialog opens on onReady; onStart and onCompleted only forward
                            // play events to the ad.
                            override fun onReady() {
                                reportMaterialLoad(FastAdType.INTERSTITIAL, 2, 1)
                                showDialog()
                            }

                            override fun onError(position: Int, what: Int, extra: Int, msg: String) {
                                adListener?.onAdError(1, "video player error:$msg")
                                reportMaterialLoad(FastAdType.INTERSTITIAL, 2, 2)
                            }
                        })
                    }
                } else {
                    adListener?.onAdError(1, "fileMaterials type is not match:${fileMaterials?.fileType}")
                }
            }

            else -> {
                adListener?.onAdError(1, "fileMaterials type is not match:${fileMaterials?.fileType}")
            }
        }
    }
}
