/*
 * Renders a feed-style ad from a render model into an inflated layout, then loads its single image
 * or video and reports success or failure through the render listener. render sizes the root view,
 * lays out the download-info strip and starts the material load; heights worked out in that
 * sequence feed later steps, so they must stay in this order. Only once the image bitmap arrives
 * or the video reports ready does renderSuccess bind the description, logo, click targets and the
 * optional shake interaction, then attach exposure tracking. destroy is guarded by a shared flag
 * so teardown of the animation, video and shake helpers runs once.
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
import androidx.cardview.widget.CardView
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
import com.homework.fastad.common.tool.AdnLogoHelper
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
import interact.InteractView
import motion.ClickMotion
import motion.ShakeSensorData
import listener.RenderListener
import strategy.ClickStrategy

class FlowExpressTemplateV1(
    apiAdModel: RenderModel,
    apiAdSlot: AdSlot
) : BaseExpressTemplate(apiAdModel, apiAdSlot) {

  /**
   * At most one of interactShake and shakeStarter is created per render, depending on the resolved
   * click strategy; destroy releases whichever is non-null.
   */
  private var videoLayout: VideoPlayLayout? = null
  private var interactShake: ShakeAnimator? = null
  private var shakeStarter: ShakeHelper? = null
  private var shakeAnimation: AnimationDrawable? = null

  /**
   * Pixel sizes filled in during render and read later: adWidth and adHeight by dealAdView,
   * appInfoHeight by the download-info step, imageHeight by bindMaterials before showInteract
   * sizes the shake icon from it.
   */
  private var adWidth = 0
  private var adHeight = 0
  private var appInfoHeight = 0
  private var imageHeight = 0

  // Hit type 1 makes the whole ad view clickable instead of only the download button
  val isHotAreaClickable =
    apiAdModel.waterfallConfig?.hotAreaHitType.let { if (it == null) 2 else it } == 1

  override fun render(activity: Activity, renderListener: RenderListener?) {
    super.render(activity, renderListener)
    setRootView(LayoutInflater.from(activity).inflate(R.layout.flow_express_v1_layout, null))
    // Must run before the download-info step, which needs adWidth.
    dealAdView()
    appInfoHeight = FlowRenderHelper.applyDownloadInfo(
      rootView()?.findViewById(R.id.id_banner_app_info),
      renderModel().downloadType,
      renderModel().downloadAppInfo,
      adWidth
    )
    // Needs appInfoHeight from the line above to work out the image height.
    bindMaterials()
  }

  override fun onVisibilityChanged(visibility: Int) {
  }

  /**
   * Shows the shake prompt and starts shake detection; a detected shake is forwarded to
   * handleInteract as act type 2, interact type 3.
   */
  private fun showInteract() {
    val interactConfig = renderModel().interactConfig
    val interactSwitch =
      AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1
    val needShowInteractView = interactSwitch
      && interactConfig != null
      && interactConfig.enable == 1
    val needShowShake = interactConfig != null
      && interactConfig.type == 2
      && renderModel().isAdSlotShakeShield == 0
    // Returns unless both conditions hold: the global switch and the config must enable
    // interaction, the config type must be 2, and the slot must not shield shaking.
    if (!needShowInteractView || !needShowShake) {
      return
    }
    val adInteractArea: View? = rootView()?.findViewById(R.id.id_ad_interact_area)
    val adInteract: ImageView? = rootView()?.findViewById(R.id.id_ad_interact)
    val adInteractText: TextView? = rootView()?.findViewById(R.id.id_ad_interact_text)
    adInteractArea?.visibility = View.VISIBLE
    adInteract?.let {
      // The icon is a square half the image height, e.g. an imageHeight of 300 gives 150 by 150.
      it.layoutParams.height = imageHeight / 2
      it.layoutParams.width = imageHeight / 2
      it.setImageResource(R.drawable.anim_flow_shake)
      shakeAnimation = it.drawable as? AnimationDrawable
      shakeAnimation?.start()
      val finalStrategy = ClickStrategy.resolveStrategy(
        adSlot(),
        FastAdType.FLOW,
        renderModel().strategyConfig
      )
      val onShake = fun(accData: ShakeSensorData) {
        handleInteract(
          actType = 2,
          interactType = 3,
          accData = accData
        )
      }
      // Passed to both shake helpers: it clears the icon and hides the whole interact area.
      val destroyShake = fun() {
        adInteract.setImageResource(0)
        adInteractArea?.visibility = View.GONE
      }
      // Strategy 0 uses the plain shake detector, any other value the strategy-driven one
      if (finalStrategy == 0) {
        interactShake = ShakeAnimator(
          activityContext(),
          renderModel().interactConfig,
          rootView(),
          onShake,
          destroyShake
        ).start()
      } else {
        val clickStrategyConfig = renderModel().strategyConfig?.clickStrategyConfig
        shakeStarter = ShakeHelper(
          activityContext(),
          rootView(),
          ShakeStartConfig(
            FastAdType.FLOW,
            adSlot(),
            renderModel().interactConfig,
            clickStrategyConfig
          ),
          finalStrategy,
          onShake,
          destroyShake
        ).start()
      }
    }
    adInteractText?.let {
      it.visibility = View.VISIBLE
      it.text = "摇动了解更多"
    }
  }

  /**
   * The helper returns the applied width and height as a pair, which later layout steps read
   * through adWidth and adHeight.
   */
  private fun dealAdView() {
    val pair = FlowRenderHelper.applyAdViewSize(
      rootView(),
      adSlot().width,
      adSlot().height
    ) { w, h ->
      LinearLayout.LayoutParams(w, h)
    }
    adWidth = pair.first
    adHeight = pair.second
  }

  /**
   * Runs only after the material is ready, so views and click handlers are bound with content
   * present; onShow fires later through the exposure callback, not here.
   */
  private fun renderSuccess() {
    bindViews()
    renderListener()?.onAdRenderSuccess(rootView())
    rootView()?.let {
      setInteractView(InteractView(FastAdType.FLOW, it, adSlot().adCodePos))
      interactView()?.setOnExposure {
        renderListener()?.onShow()
      }
    }
  }

  /**
   * Picks one file from the material list; fileType 1 is loaded as an image and any other type as
   * a video, and adCodePos.materialType records which branch ran.
   */
  private fun bindMaterials() {
    val fileMaterial = AlraToKtUtil.pickFileMaterial(renderModel().adMaterial?.fileList)
    if (fileMaterial == null) {
      renderListener()?.onError(1, "图片和视频皆无")
      return
    }
    if (AdThreadUtils.isDestroyed(activityContext())) {
      renderListener()?.onError(1, "加载图片页面被销毁")
      return
    }
    // Load start time is stamped on the slot right before the asynchronous image or video load
    // begins.
    adSlot().startLoadTime = SystemClock.elapsedRealtime()
    val imageLayout: CardView? = rootView()?.findViewById(R.id.id_ad_image_layout)
    // Reserves space for the app-info strip, so appInfoHeight must already be set.
    imageHeight = AdViewTool.calcImageHeight(
      imageLayout,
      adWidth,
      adHeight,
      appInfoHeight
    )
    val adImage: ImageView? = rootView()?.findViewById(R.id.id_ad_image)
    videoLayout = rootView()?.findViewById(R.id.id_ad_video)
    val blurView: ImageView? = rootView()?.findViewById(R.id.id_ad_blur)
    if (fileMaterial.fileType == 1) {
      adSlot().adCodePos.materialType = 1
      videoLayout?.visibility = View.GONE
      adImage?.let {
        // The bitmap is requested at 3:2 of the image height, e.g. 450 by 300 for a height of 300,
        // and AT_LEAST downsampling keeps it no smaller than that.
        Glide.with(activityContext())
          .asBitmap()
          .load(fileMaterial.url)
          .override(imageHeight * 3 / 2, imageHeight)
          .downsample(DownsampleStrategy.AT_LEAST)
          .into(object : SimpleTarget<Bitmap>() {
            override fun onLoadFailed(drawable: Drawable?) {
              renderListener()?.onError(1, "图片加载失败")
              reportLoad(FastAdType.FLOW, 1, 2)
            }

            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
              // Stops a late callback from binding views or reporting after destroy has run.
              if (destroyedFlag().get()) {
                return
              }
              // reportLoad takes the material type (1 image, 2 video) and the outcome, 1 for
              // loaded and 2 for failed, matching the failure paths.
              reportLoad(FastAdType.FLOW, 1, 1)
              adImage.setImageBitmap(bitmap)
              // The same bitmap also fills the blurred background behind the image.
              BlurUtil.setBlurBackground(blurView, bitmap)
              renderSuccess()
            }
          })
      }
    } else {
      adSlot().adCodePos.materialType = 2
      adImage?.visibility = View.GONE
      videoLayout?.let {
        it.setAdPosData(FastAdType.FLOW, adSlot().adCodePos, adSlot().adPos)
        it.setPreviewImageUrl(fileMaterial.videoPreviewUrl)
        it.setVideoPlayReportUrls(
          renderModel().reportInfo?.videoPlay,
          renderModel().adnId,
          FastAdType.FLOW
        )
        // For video, onReady completes the render and onFrameReady only updates the blurred
        // background from the first frame.
        it.setSourceUrl(fileMaterial.url, object : VideoPlayListener {
          override fun onReady() {
            reportLoad(FastAdType.FLOW, 2, 1)
            renderSuccess()
          }

          override fun onFrameReady() {
            BlurUtil.setBlurBackground(blurView, it.firstFrameBitmap)
          }

          override fun onError(position: Int, what: Int, extra: Int, message: String) {
            renderListener()?.onError(1, "video player error")
            reportLoad(FastAdType.FLOW, 2, 2)
          }
        })
      }
    }
  }

  private fun bindViews() {
    showInteract()
    showRightInfo()
  }

  /**
   * Binds the description, logo and download label, then picks the click target.
   */
  private fun showRightInfo() {
    val description: TextView? = rootView()?.findViewById(R.id.id_ad_description)
    AdViewTool.bindDescription(description, renderModel().adMaterial?.desc, renderModel().adMaterial?.title)
    if (!AdThreadUtils.isDestroyed(activityContext())) {
      AdnLogoHelper.loadLogo(rootView()?.findViewById(R.id.id_adn_icon), renderModel().adnLogo)
    }

    val btnDownload: LinearLayout? = rootView()?.findViewById(R.id.id_ad_download)
    val clickLook: TextView? = rootView()?.findViewById(R.id.id_ad_click_look)
    val downloadImg: ImageView? = rootView()?.findViewById(R.id.id_ad_download_img)
    // Passes true only when downloadType is 1.
    AdViewTool.bindDownloadState(clickLook, downloadImg, renderModel().downloadType == 1)

    // Whole-view clicks go to handleInteract with interact type 0; otherwise only the download
    // button is bound, with interact type 1, and nothing is bound if that button is missing.
    if (isHotAreaClickable) {
      rootView()?.let {
        ClickBinder.bindDebouncedTouch(it) { clickMotion: ClickMotion ->
          handleInteract(
            actType = 1,
            interactType = 0,
            motion = clickMotion
          )
        }
      }
    } else if (btnDownload != null) {
      ClickBinder.bindDebouncedTouch(btnDownload) { clickMotion: ClickMotion ->
        handleInteract(1, 1, motion = clickMotion)
      }
    }
  }

  override fun destroy() {
    // getAndSet makes teardown run once even if destroy is called repeatedly, and also sets the
    // flag that image callbacks check.
    if (destroyedFlag().getAndSet(true)) {
      return
    }
    super.destroy()
    shakeAnimation?.stop()
    // Resets the shake animation to its first frame after stopping it.
    shakeAnimation?.selectDrawable(0)
    shakeAnimation = null
    videoLayout?.destroy()
    interactShake?.release()
    shakeStarter?.release()
  }
}
