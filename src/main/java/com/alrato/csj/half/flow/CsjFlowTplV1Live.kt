/*
 * Builds a live-room style feed ad card from a feed ad and a render model by inflating a fixed
 * layout and filling it step by step. generateAdView sets the order: read live-room and coupon
 * data, size the root and image card, lay out the coupon, fill the interaction and right-hand info
 * while collecting clickable views, then embed the ad's own view and register interactions. Later
 * steps read state that earlier steps set (hasCoupon, cardViewHeight, clickList), so reordering
 * them changes the result.
 */
package com.alrato.csj.half.flow

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.alrato.csj.R
import com.alrato.csj.half.open.CsjAdSlot
import com.homework.fastad.FastAdSDK
import com.homework.fastad.FastAdType
import com.homework.fastad.common.model.RenderModel as SdkRenderAdModel
import com.homework.fastad.common.view.CouponView
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.FastDefaultAdJson
import com.homework.fastad.util.FastScreenUtils

import kotlin.random.Random

import org.json.JSONObject

class CsjFlowTplV1Live(
    private val ttAd: TTFeedAd,
    private val sdkRenderAdModel: SdkRenderAdModel,
    csjAdSlot: CsjAdSlot
) : CsjBaseFlowExpressTemplate(csjAdSlot) {

    /**
     * True only when hotAreaHitType is 1. A missing config or type falls back to 2, which gives
     * false and limits clicks to the call-to-action area.
     */
    private val allAreaClick: Boolean = (sdkRenderAdModel.waterfallConfig?.hotAreaHitType ?: 2) == 1

    private var totalWidth: Int = 0
    private var totalHeight: Int = 0
    /**
     * Set in dealAdView and read by showInteract to size the shake icon, so dealAdView must run
     * first.
     */
    private var cardViewHeight: Int = 0
    private var liveRoomInfo: JSONObject? = null
    private var couponInfo: JSONObject? = null
    /**
     * Set only in dealBaseInfo and never reset. It switches the coupon layout, avatar size, text
     * margin and call-to-action label.
     */
    private var hasCoupon: Boolean = false

    private var videoContainer: ViewGroup? = null

    // 动画播放器
    private var animationDrawable: AnimationDrawable? = null

    /**
     * A slot width of 0 falls back to the screen width, and a height of 0 falls back to
     * px2dip(96f). Non-zero sizes pass through px2dip. Existing layout params are edited in place;
     * otherwise new ones are created.
     */
    private fun dealAdView() {
        val params = adView?.layoutParams
        totalWidth = if (csjAdSlot.width == 0) FastScreenUtils.getScreenWidth() else
            FastScreenUtils.px2dip(csjAdSlot.width.toFloat())
        totalHeight = if (csjAdSlot.height == 0) FastScreenUtils.px2dip(96f) else
            FastScreenUtils.px2dip(csjAdSlot.height.toFloat())
        if (params == null) {
            adView?.layoutParams = ViewGroup.LayoutParams(totalWidth, totalHeight)
        } else {
            params.width = totalWidth
            params.height = totalHeight
        }

        val cardView: CardView? = adView?.findViewById(R.id.id_ad_image_layout)
        if (cardView != null) {
            // The image card is shorter than the root by px2dip(8f).
            cardViewHeight = totalHeight - FastScreenUtils.px2dip(8f)
            //图片宽(高的3/2)最多占总宽的1/3
            if (cardViewHeight * 3 / 2 > totalWidth / 3) {
                // Example: cardViewHeight 150 and totalWidth 300 give 150*3/2 = 225, which is more
                // than 300/3 = 100. The height becomes 300/3*2/3 = 66 with integer division.
                cardViewHeight = totalWidth / 3 * 2 / 3
            }
            cardView.layoutParams.height = cardViewHeight
        }
    }

    /**
     * Each value stays null when its key is missing from the media extra map or is not a
     * JSONObject.
     */
    private fun dealBaseInfo() {
        liveRoomInfo = ttAd.mediaExtraInfo?.get("live_room") as? JSONObject
        couponInfo = ttAd.mediaExtraInfo?.get("coupon") as? JSONObject
        // In a dev build with the jump-ad switch on, a fixed sample coupon replaces whatever the
        // ad supplied.
        if (FastAdSDK.isDev() && FastDefaultAdJson.openJumpAd) {
            couponInfo = JSONObject().put("has_coupon", true)
            couponInfo?.put("amount", 120)
            couponInfo?.put("start_time", "2026-01-01")
            couponInfo?.put("expire_time", "2026-02-01")
        }
        if (couponInfo?.optBoolean("has_coupon") == true) {
            hasCoupon = true
        }
    }

    /**
     * Does nothing without a coupon. With one, it fills the coupon view with the amount (0 when
     * absent) and a validity line built from start_time and expire_time, then moves the live-place
     * block down.
     */
    private fun dealCouponMargin() {
        if (hasCoupon) {
            val couponView: CouponView? = adView?.findViewById(R.id.id_ad_coupon)
            if (couponView != null) {
                couponView.setAmountText(couponInfo?.optInt("amount", 0).toString())
                val startTime = couponInfo?.optString("start_time")
                val expireTime = couponInfo?.optString("expire_time")
                couponView.setValidText("有效期${startTime}至$expireTime")
                couponView.setDividerFromRight(FastScreenUtils.px2dip(48.57143f))
                couponView.actionPaint.textSize = 20f
                couponView.visibility = View.VISIBLE
            }

            var placeHolder = adView?.findViewById<View>(R.id.id_ad_live_place)
            val layoutParams = placeHolder?.layoutParams
            // The top margin applies only when the placeholder already uses margin-capable layout
            // params.
            val marginLayoutParams = if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else null
            marginLayoutParams?.topMargin = FastScreenUtils.px2dip(13f)
            placeHolder?.layoutParams = marginLayoutParams
        }
    }

    override fun generateAdView(activity: Activity, listener: CsjFlowExpressAdActionListener?) {
        super.generateAdView(activity, listener)
        adView = LayoutInflater.from(activity).inflate(R.layout.csj_flow_v1_live_layout, null) as? ViewGroup

        // 基本信息处理
        dealBaseInfo()
        // 广告尺寸相关
        dealAdView()
        // Must follow dealBaseInfo because it reads hasCoupon and couponInfo.
        dealCouponMargin()

        // 其他信息渲染
        showMore()

        // 显示媒体
        showImageOrVideo()
    }

    /**
     * Runs only when the layout inflated. It wires the dislike dialog so that choosing a reason
     * reports close and destroys the card, registers clickList for clicks, then reports render
     * success with the root view.
     */
    private fun generated() {
        adView?.let { it1 ->
            val adDislike = ttAd.getDislikeDialog(activity)
            adDislike?.setDislikeInteractionCallback(object : TTAdDislike.DislikeInteractionCallback {
                override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                    adActionListener?.onAdClose()
                    destroy()
                }

                override fun onCancel() {
                }

                override fun onShow() {
                }

            })

            // clickList must already be filled at this point. showRightInfo fills it through
            // showMore, which generateAdView runs before showImageOrVideo.
            ttAd.registerViewForInteraction(it1, clickList, null, null, object : TTNativeAd.AdInteractionListener {
                override fun onAdClicked(p0: View?, p1: TTNativeAd?) {
                    adActionListener?.onAdClick()
                }

                // Creative clicks are reported exactly like ordinary clicks.
                override fun onAdCreativeClick(p0: View?, p1: TTNativeAd?) {
                    adActionListener?.onAdClick()
                }

                override fun onAdShow(p0: TTNativeAd?) {
                    adActionListener?.onAdExposure()
                }

            })

            adActionListener?.onAdRenderSuccess(it1)

        }
    }


    /**
     * Records the load start time, marks the material as video and adds the ad's own view to the
     * video container. generated still runs if that container is missing.
     */
    private fun showImageOrVideo() {
        csjAdSlot.startLoadTime = SystemClock.elapsedRealtime()
        videoContainer = adView?.findViewById(R.id.id_ad_video_container)

        // 素材类型: 视频
        csjAdSlot.adCodePos.materialType = 2

        videoContainer?.addView(ttAd.adView)
        materialLoadStatus(FastAdType.FLOW, 2, 1)
        generated()
    }

    private fun showInteract() {
        val interactConfig = sdkRenderAdModel.interactConfig
        // The interaction shows only when the global strategy switch and the interact config are
        // both 1, the config type is 2, and the slot's shake shield is 0.
        var interactEnable = AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1
        interactEnable = interactEnable && interactConfig?.enable == 1

        val isShake = interactConfig?.type == 2 && sdkRenderAdModel.isAdSlotShakeShield == 0
        if (interactEnable && isShake && isShake) {
            val rlInteract: View? = adView?.findViewById(R.id.id_ad_interact_area)
            val ivInteract: ImageView? = adView?.findViewById(R.id.id_ad_interact)
            val tvInteract: TextView? = adView?.findViewById(R.id.id_ad_interact_text)

            rlInteract?.visibility = View.VISIBLE
            // The shake icon is a square half the image card height, so a cardViewHeight of 66
            // gives 33.
            ivInteract?.layoutParams?.height = cardViewHeight / 2
            ivInteract?.layoutParams?.width = cardViewHeight / 2
            ivInteract?.setImageResource(R.drawable.anim_flow_shake)
            // The animation starts only if the resource is an AnimationDrawable. The reference is
            // kept so destroy can stop it.
            animationDrawable = ivInteract?.drawable as? AnimationDrawable
            animationDrawable?.start()

            tvInteract?.visibility = View.VISIBLE
            tvInteract?.text = "摇动了解更多"
        }
    }

    private fun showMore() {
        showInteract()
        showRightInfo()
    }

    /**
     * Fills the network logo, avatar, host name, audience line and call-to-action label, then
     * decides which views take clicks.
     */
    private fun showRightInfo() {
        //icon
        val iconAdn = adView?.findViewById<ImageView>(R.id.id_adn_icon)
        // The logo loads through Glide only when the render model supplies one; otherwise it is
        // hidden.
        if (sdkRenderAdModel.adnLogo != null) {
            if (iconAdn != null) {
                iconAdn.visibility = View.VISIBLE
                Glide.with(iconAdn.context).load(sdkRenderAdModel.adnLogo).into(iconAdn)
            }
        } else {
            iconAdn?.visibility = View.GONE
        }

        //avatar
        val avatarImage: ImageView? = adView?.findViewById(R.id.id_ad_avatar_img)
        val avatarUrl = liveRoomInfo?.optString("avatar_url")
        if (avatarImage != null && !avatarUrl.isNullOrEmpty()) {
            // With a coupon, the avatar is shrunk to fit the tighter layout.
            if (hasCoupon) {
                avatarImage.layoutParams = avatarImage.layoutParams.apply {
                    width = FastScreenUtils.px2dip(30f/2f)
                    height = FastScreenUtils.px2dip(16f/2f)
                }
            }
            Glide.with(avatarImage.context).load(avatarUrl).into(avatarImage)
        }

        // 直播名字
        val placeNameText: TextView? = adView?.findViewById(R.id.id_ad_live_place_name)
        val placeName = liveRoomInfo?.optString("author_nickname")
        if (placeNameText != null && !placeName.isNullOrEmpty()) {
            placeNameText.text = placeName
        }

        // 粉丝 | 直播房间个数人正在观看
        var fansText: TextView? = adView?.findViewById(R.id.id_ad_fans_online)
        var fans = liveRoomInfo?.optString("follower_count")
        if (fans.isNullOrEmpty()) {
            // A missing follower count becomes a random number from 1 to 100000 inclusive, because
            // the upper bound of nextInt is exclusive.
            fans = Random.nextInt(1, 100000 + 1).toString()
        }
        var onlineNum = liveRoomInfo?.optString("watch_count")
        if (onlineNum.isNullOrEmpty()) {
            // A missing watch count likewise becomes a random number from 1000 to 5000.
            onlineNum = Random.Default.nextInt(1000, 5000 + 1).toString()
        }
        fansText?.text = "粉丝:$fans | ${onlineNum}人正在观看"
        // With a coupon, the top margin of the audience line is set to 0.
        if (hasCoupon) {
            val layoutParams = fansText?.layoutParams
            val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
            marginLayoutParams?.topMargin = 0
            fansText?.layoutParams = marginLayoutParams
        }

        //CTA
        val textLookVideo: LinearLayout? = adView?.findViewById(R.id.id_ad_download)
        val tvCTA: TextView? = adView?.findViewById(R.id.id_ad_click_look)
        if (hasCoupon) {
            tvCTA?.text = "领劵购买"
        } else {
            tvCTA?.text = "去直播间"
        }

        // 点击区域
        if (allAreaClick) {
            // Whole-card clicks register the root view; otherwise only the download container is
            // registered.
            adView?.let { clickList.add(it) }
        } else {
            textLookVideo?.let { clickList.add(it) }
        }

        // 无点击添加广告view
        if (clickList.isEmpty()) {
            // This fallback keeps the list from staying empty when the download container is
            // missing.
            adView?.let { clickList.add(it) }
        }
    }

    override fun destroy() {
        // getAndSet lets only the first call through, so the dislike callback and an outside
        // destroy don't stop the animation or call the parent twice.
        if (hasDestroyed.getAndSet(true)) return
        // 停止并重置动画
        animationDrawable?.stop()
        // Resetting to frame 0 before dropping the reference leaves the drawable on its first
        // frame.
        animationDrawable?.selectDrawable(0)
        animationDrawable = null
        super.destroy()
    }
}
