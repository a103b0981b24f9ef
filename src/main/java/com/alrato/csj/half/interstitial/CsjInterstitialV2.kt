/*
 * Shows a TTFeedAd as a full-screen interstitial dialog with either an image or a video. showAd
 * checks the activity, picks one file material and inflates the layout, then binds the info views
 * and click areas before it starts loading the material. The dialog opens only when the image has
 * loaded or the video player reports ready, and showDialog registers the click views with the ad
 * at that point. Shake interaction uses state held by the base template (shakeState,
 * isShakeHidden, isDegraded), which reportDegrade resets. The close view is the only way to close:
 * it dismisses the dialog, notifies the callback and releases the player and animation once.
 */
package com.alrato.csj.half.interstitial

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.alrato.csj.R
import com.alrato.csj.half.open.CsjAdSlot
import com.alrato.csj.half.open.CsjBaseTemplate
import com.alrato.csj.half.player.CsjVideoPlayLayout
import com.homework.fastad.FastAdType
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.player.VideoPlayListener
import com.homework.fastad.common.tool.AdViewBinder
import com.homework.fastad.common.tool.BlurUtil
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AlraToKtUtil
import callback.AdCallback
import strategy.ClickStrategy

/**
 * customAd may be null; then no views are registered and no video events reach the ad, but the
 * dialog still shows.
 */
class CsjInterstitialV2(val customAd: TTFeedAd?, private val renderModel: RenderModel, adSlot: CsjAdSlot) : CsjBaseTemplate(adSlot) {

    /**
     * Kept from showAd so that showDialog, which runs later from a load callback, can build the
     * dialog and check that the activity is still alive.
     */
    private var activity: Activity? = null
    private var adImage: ImageView? = null
    private var dialog: Dialog? = null
    private var callback: AdCallback? = null
    private var videoLayout: CsjVideoPlayLayout? = null
    /**
     * The single material chosen in showAd: fileType 1 is shown as an image, 2 as a video, and any
     * other value ends in onAdError.
     */
    private var fileMaterials: AdMaterials.FileMaterials? = null
    /**
     * Kept so that reportDegrade and release can stop the frame animation and reset it to its
     * first frame.
     */
    private var shakeAnimation: AnimationDrawable? = null


    /**
     * isDegraded makes this run once per instance: shake state is cleared and the shake icon is
     * hidden and stopped before the base template reports.
     */
    override fun reportDegrade(){
        if (isDegraded) return
        isDegraded = true
        shakeState = 0
        // setImageResource(0) removes the animation drawable from the view as well as hiding it.
        adView?.findViewById<ImageView>(R.id.id_ad_shake)?.let{
            it.setImageResource(0)
            it.visibility = View.GONE
        }
        shakeAnimation?.stop()
        shakeAnimation?.selectDrawable(0)
        super.reportDegrade()
    }

    fun release() {
        // getAndSet makes a second call a no-op, so the video layout is destroyed only the first
        // time.
        if (released.getAndSet(true)) return
        videoLayout?.destroy()
        shakeAnimation?.stop()
        shakeAnimation?.selectDrawable(0)
        shakeAnimation = null
    }

    private fun initViews() {
        adImage = adView?.findViewById(R.id.id_ad_image)
        videoLayout = adView?.findViewById(R.id.id_ad_video)
    }

    private fun dismissDialog() {
        // The dialog is left alone when the activity is finishing or destroyed, and the references
        // are cleared only when a dismiss actually happened.
        if (activity?.isFinishing == false && activity?.isDestroyed == false && dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
            adView = null
        }
    }

    private fun bindMaterials() {
        adSlot.startLoadTime = SystemClock.elapsedRealtime()
        // An image with an empty url fails in its own branch below, while a video with an empty
        // url falls through to the type-mismatch error.
        if (fileMaterials?.fileType == 1) {
            adSlot.adCodePos.materialType = 1
            adImage?.visibility = View.VISIBLE
            videoLayout?.visibility = View.GONE
            val ivAdImage = adImage
            if (!TextUtils.isEmpty(fileMaterials?.url) && ivAdImage != null) {
                Glide.with(ivAdImage.context)
                    .load(fileMaterials?.url)
                    .into(object : SimpleTarget<Drawable>() {
                        // The dialog opens only after the drawable is set, so it never appears
                        // with an empty image; the load is reported as image (1) success (1).
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            ivAdImage.setImageDrawable(resource)
                            reportLoadState(FastAdType.INTERSTITIAL, 1, 1)
                            showDialog()
                        }

                        // No dialog is shown, so onAdError is the only signal the caller gets; the
                        // load is reported as image (1) failure (2).
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            AdLogger.e("InterstitialAd load image error")
                            callback?.onAdError(1, "InterstitialAd load image error")
                            reportLoadState(FastAdType.INTERSTITIAL, 1, 2)
                        }
                    })
            } else {
                callback?.onAdError(1, "fileMaterials image url is null")
            }
        } else if (fileMaterials?.fileType == 2 && !TextUtils.isEmpty(fileMaterials?.url)) {
            adSlot.adCodePos.materialType = 2
            adImage?.visibility = View.GONE
            videoLayout?.visibility = View.VISIBLE
            // Handed to the video listener, which paints a blurred first frame into it.
            val blurView = adView?.findViewById<ImageView>(R.id.id_ad_blur)
            videoLayout?.setAdPosData(FastAdType.INTERSTITIAL, adSlot.adCodePos, adSlot.adPos)
            videoLayout?.setPreviewImageUrl(fileMaterials?.videoPreviewUrl)
            // Unlike the image path, the dialog waits for the listener's onReady.
            videoLayout?.setSourceUrl(fileMaterials?.url, InterstitialVideoListener(blurView, this))
        } else {
            callback?.onAdError(1, "fileMaterials type is not match:${fileMaterials?.fileType}")
        }
    }


    /**
     * If the activity or view is gone by the time a load callback arrives, this returns without
     * telling the callback anything.
     */
    private fun showDialog(){
        if (activity == null || adView == null) return
        if (activity?.isFinishing == true || activity?.isDestroyed == true) return
        adView?.let {
            // clickViews was filled by bindAdInfo, which showAd runs before bindMaterials; the SDK
            // then reports clicks on those views through this listener.
            customAd?.registerViewForInteraction(it, clickViews, null, null, object :
                    TTNativeAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                        // click type 2 marks a click triggered by shaking
                        val isShake = if(isShaked()) {
                            // A click after a shake also goes to reportClickEvent, and its
                            // ClickExtraInfo gets clickType 2 instead of 1.
                            reportClickEvent(FastAdType.INTERSTITIAL)
                            2
                        } else {
                            1
                        }
                        callback?.onAdClick(ClickExtraInfo(clickType = isShake, isShaked = isShaked(), isEffective = true))
                        // With shakeTriggerDestroy 1 the shake UI is removed after the first
                        // click, whether or not that click came from a shake.
                        if(renderModel.interactConfig?.shakeTriggerDestroy == 1){
                            reportDegrade()
                        }
                    }

                    override fun onAdShow(ad: TTNativeAd?) {
                        callback?.onAdExposure()
                    }

                    // Creative clicks are handled exactly like onAdClicked, so the callback gets
                    // the same ClickExtraInfo shape for both.
                    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                        val isShake = if(isShaked()){
                            reportClickEvent(FastAdType.INTERSTITIAL)
                            2
                        }else{
                            1
                        }
                        callback?.onAdClick(ClickExtraInfo(clickType = isShake, isShaked = isShaked(), isEffective = true))
                        if(renderModel.interactConfig?.shakeTriggerDestroy == 1){
                            reportDegrade()
                        }
                    }
            })
        }
        dialog = Dialog(activity!!)
        dialog?.setContentView(adView!!)
        // Not cancelable, so the back key and outside touches do not close it; the close view
        // bound in bindAdInfo is the way out.
        dialog?.setCancelable(false)
        dialog?.show()
        // Window attributes are changed after show() and written back, making the dialog full
        // screen over a transparent background.
        val params = dialog?.window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        params?.let { dialog?.window?.attributes = it }
        // When the base template's shouldDegrade is true, the shake UI is removed just as the ad
        // appears.
        if(shouldDegrade()){
            reportDegrade()
        }
        callback?.onAdShow()
    }

    /**
     * Has to run before bindMaterials because showDialog registers the clickViews filled here.
     */
    private fun bindAdInfo() {
        AdViewBinder.bindAppInfo(adView?.findViewById(R.id.id_app_info), renderModel.downloadType == 1, renderModel.downloadAppInfo, com.homework.fastad.R.color.c_9DA0A3)
        AdViewBinder.bindAdnLogo(adView?.findViewById(R.id.id_adn_logo), renderModel.adnLogo)
        // hotAreaClose is 3 when there is no waterfall config; on close the dialog is dismissed
        // first, then onAdClosed fires, then the player and animation are released.
        AdViewBinder.bindCloseView(adView?.findViewById(R.id.id_ad_close), renderModel.waterfallConfig?.hotAreaClose ?: 3) {
            dismissDialog()
            callback?.onAdClosed()
            release()
        }
        AdViewBinder.bindAdOwner(adView?.findViewById(R.id.id_ad_owner_layout), adView?.findViewById(R.id.id_ad_owner_logo), adView?.findViewById(R.id.id_ad_owner_title), adView?.findViewById(R.id.id_ad_owner_desc), adView?.findViewById(R.id.id_ad_owner_rate), renderModel.adOwner, renderModel.adMaterial?.title, renderModel.adMaterial?.desc)
        bindShakeView(adView?.findViewById(R.id.id_ad_shake), adView?.findViewById(R.id.id_ad_look_text))
        val clickLookBtn = adView?.findViewById<FrameLayout>(R.id.id_ad_click_look)
        // hit type 1 makes the whole ad view clickable, otherwise only the "look" button
        val isExposure = renderModel.waterfallConfig?.hotAreaHitType ?: 2
        if (isExposure == 1) {
            adView?.let { clickViews.add(it) }
        } else {
            clickLookBtn?.let { clickViews.add(it) }
        }
    }

    fun bindShakeView(shake: ImageView?, lookText: TextView?){
        lookText?.visibility = View.VISIBLE
        if(renderModel.downloadType == 1){
            // Download ads get a "download now" label; all others get "view details".
            lookText?.text = "立即下载"
        }else{
            lookText?.text = "查看详情"
        }
        val configMode = AlraToStrategyConfig.obtainInstance().getEnableAdInteract()
        val interactConfig = renderModel.interactConfig
        val showInter = interactConfig?.enable ?: 0
        // Both the global switch and the ad's own enable flag must be 1; a missing interactConfig
        // counts as 0 and hides shake.
        val isShow = configMode == 1 && showInter == 1
        // Shake also needs interact type 2, no slot-level shield and a click strategy resolving to
        // 1; for example, enable 1 with type 1 only sets isShakeHidden.
        val isCanShake = renderModel.interactConfig?.type == 2
                && renderModel.isAdSlotShakeShield == 0
                && ClickStrategy.resolveStrategy(adSlot, FastAdType.INTERSTITIAL, renderModel.strategyConfig) == 1
        if(isShow && isCanShake){
            shakeState = 1
            shake?.setImageResource(R.drawable.anim_intertitial_shake)
            // The safe cast gives null when the resource is not a frame animation, and then
            // nothing starts.
            shakeAnimation = shake?.drawable as? AnimationDrawable
            shakeAnimation?.start()
        }else{
            isShakeHidden = true
        }
    }

    /**
     * Each early failure calls onAdError with code 1 and stops; on success the ad only becomes
     * visible later, from a load callback.
     */
    fun showAd(activity: Activity?, callback: AdCallback?) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            callback?.onAdError(1, "activity is null or finish")
            return
        }
        this.activity = activity
        this.callback = callback
        fileMaterials = AlraToKtUtil.pickFileMaterial(renderModel.adMaterial?.fileList)
        if (fileMaterials == null) {
            // The error text means "no material".
            callback?.onAdError(1, "无素材")
            return
        }
        // Inflated without a parent; the dialog's setContentView attaches it later.
        adView = LayoutInflater.from(activity).inflate(R.layout.csj_interstitial_v2_layout, null) as? ViewGroup
        if (adView == null) {
            callback?.onAdError(1, "adView is null")
            return
        }
        // View lookups have to come first, because bindMaterials uses adImage and videoLayout.
        initViews()
        bindAdInfo()
        bindMaterials()
    }


    /**
     * A nested class, so it reaches the interstitial's private fields through the instance passed
     * in.
     */
    class InterstitialVideoListener(private val imageView: ImageView?, private val interstitial: CsjInterstitialV2) : VideoPlayListener {

        /**
         * Shared by onCompleted and onDestroyed, so the ad gets either a finish or a break report,
         * whichever comes first, never both.
         */
        var reported = false

        override fun onCompleted(position: Int) {
            if (reported) return
            interstitial.customAd?.customVideo?.reportVideoFinish()
            reported = true
        }

        override fun onReady() {
            // The video load is reported as video (2) success (1) before the dialog is shown.
            interstitial.reportLoadState(FastAdType.INTERSTITIAL, 2, 1)
            interstitial.showDialog()
        }

        override fun onDestroyed(position: Int) {
            if (reported) return
            interstitial.customAd?.customVideo?.reportVideoBreak(position)
            reported = true
        }

        override fun onFrameReady() {
            // Uses the player's first frame as the blurred backdrop around the video.
            BlurUtil.setBlurBackground(imageView, interstitial.videoLayout?.firstFrameBitmap)
        }

        override fun onError(position: Int, type: Int, extra: Int, message: String) {
            // No dialog is opened on error; the load is reported as video (2) failure (2).
            interstitial.callback?.onAdError(1, "video player error:${message}")
            interstitial.reportLoadState(FastAdType.INTERSTITIAL, 2, 2)
        }

        override fun onStart() {
            // Sends an auto-start report each time the player calls onStart.
            interstitial.customAd?.customVideo?.reportVideoAutoStart()
        }

    }
}
