/*
 * Builds a feed ad view for a live-room ad from a TTFeedAd and a render model, inflating one
 * layout and filling it in place. generateAdView drives a fixed sequence: it reads the coupon and
 * live-room data, sizes the root view, styles the coupon and selling text, shows the shake hint
 * and right-side info, then picks coupon or video material. The steps share state through fields:
 * hasCoupon, totalHeight, adCoupon and clickList are written by earlier steps and read by later
 * ones. The last step registers clickList with the SDK and reports render success, and destroy
 * stops any running animation once.
 */
package com.alrato.csj.half.flow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.alrato.csj.R
import com.alrato.csj.half.open.CsjAdSlot
import com.homework.fastad.FastAdSDK
import com.homework.fastad.FastAdType
import com.homework.fastad.common.model.RenderModel as SdkRenderAdModel
import com.homework.fastad.common.view.CouponView
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.FastDefaultAdJson

import com.homework.fastad.util.FastScreenUtils

import org.json.JSONObject

class CsjFlowTplV1LiveDouble(private val ttAd: TTFeedAd, private val sdkRenderAdModel: SdkRenderAdModel, csjAdSlot: CsjAdSlot) : CsjBaseFlowExpressTemplate(csjAdSlot) {

    private var liveRoomInfo: JSONObject? = null
    private var couponInfo: JSONObject? = null
    private val allAreaClick: Boolean//视频全部区域可点击
    /**
     * Only ever set to true, in dealBaseInfo. It chooses between the coupon branch and the video
     * branch in dealCouponMargin and showImageOrVideo.
     */
    private var hasCoupon: Boolean = false
    private var totalWidth: Int = 0
    /**
     * Both sizes stay 0 until dealAdView runs. showInteract and showImageOrVideo read totalHeight,
     * so they must run after it.
     */
    private var totalHeight: Int = 0//控件总高度
    /**
     * Stays null when there is no coupon. In that case showRightInfo cannot use it as a click
     * target when allAreaClick is false.
     */
    private var adCoupon: CouponView? = null
    /**
     * Kept in a field so destroy can stop the shake animation started in showInteract.
     */
    private var animationDrawable: AnimationDrawable? = null

    init {
        //hotAreaHitType为1时全部区域可点，未配置时按2处理
        allAreaClick = (sdkRenderAdModel.waterfallConfig?.hotAreaHitType
                ?: 2) == 1
    }

    //一些布局尺寸相关的调整
    private fun dealAdView() {
        val adLayoutParams = adView?.layoutParams
        // Slot size 0 means unset: width falls back to the value from FastScreenUtils.getScreenWidth() and
        // height to 80dp; nonzero sizes are converted from dp.
        totalWidth = if (csjAdSlot.width == 0) FastScreenUtils.getScreenWidth() else FastScreenUtils.px2dip(csjAdSlot.width.toFloat())
        totalHeight = if (csjAdSlot.height == 0) FastScreenUtils.px2dip(80f) else FastScreenUtils.px2dip(csjAdSlot.height.toFloat())
        // A root inflated with a null parent may have no layout params, so new ones are created.
        // Otherwise the existing ones are changed and assigned back so the view picks up the new
        // size.
        if (adLayoutParams == null) {
            adView?.layoutParams = ViewGroup.LayoutParams(totalWidth, totalHeight)
        } else {
            adLayoutParams.width = totalWidth
            adLayoutParams.height = totalHeight
            adView?.layoutParams = adLayoutParams
        }
    }

    //查询tt广告数据相关内容
    private fun dealBaseInfo() {
        // If a key is missing or its value is not a JSONObject, the field becomes null through the
        // safe cast.
        liveRoomInfo = (ttAd.mediaExtraInfo?.get("live_room") as? JSONObject)
        couponInfo = (ttAd.mediaExtraInfo?.get("coupon") as? JSONObject)
        //测试条件下模拟优惠卷数据
        if (FastAdSDK.isDev() && FastDefaultAdJson.openJumpAd) {
            couponInfo = JSONObject().apply { put("has_coupon", true) }
            couponInfo?.put("amount", 120)
        }

        // A missing has_coupon key reads as false, so hasCoupon stays false.
        if (couponInfo != null && couponInfo!!.optBoolean("has_coupon")) {
            hasCoupon = true
        }
    }

    //有优惠卷时，展示优惠卷并调整卖点文字样式
    private fun dealCouponMargin() {
        if (hasCoupon) {
            adCoupon = adView?.findViewById(R.id.id_ad_coupon)
            //优惠卷
            adCoupon?.run {
                tagWrap = true
                // hasCoupon is true only when couponInfo is non-null, so the text is the amount,
                // or 0 when the key is missing.
                setAmountText("${couponInfo?.optInt("amount", 0)}")
                setValidText("")
                visibility = View.VISIBLE
            }
            //卖点文字调整颜色为白色显示
            val live = adView?.findViewById<TextView>(R.id.id_ad_live)
            live?.setTextColor(Color.WHITE)
            val layoutParams = live?.layoutParams
            var marginParams: ViewGroup.MarginLayoutParams? = null
            // The top margin is applied only when the TextView already has MarginLayoutParams.
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                marginParams = layoutParams
            }
            marginParams?.topMargin = FastScreenUtils.px2dip(20f)
            live?.layoutParams = marginParams
        }
    }

    //满足摇一摇配置时展示互动区域和动画
    private fun showInteract() {
        val interactConfig = sdkRenderAdModel.interactConfig
        // Shake needs two switches, both equal to 1: the global strategy switch and the slot's
        // interactConfig.enable.
        val isShakeOpen = AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1 && interactConfig?.enable == 1
        // On top of that, the interact type must be 2 and the slot must not shield shake, meaning
        // isAdSlotShakeShield is 0.
        val asShake = interactConfig != null && interactConfig.type == 2 && sdkRenderAdModel.isAdSlotShakeShield == 0
        if (isShakeOpen && asShake) {
            val interactArea = adView?.findViewById<View>(R.id.id_ad_interact_area)
            val interact = adView?.findViewById<ImageView>(R.id.id_ad_interact)
            val interactText = adView?.findViewById<TextView>(R.id.id_ad_interact_text)
            interactArea?.visibility = View.VISIBLE
            interact?.run {
                // This uses integer division. For example, totalHeight 90 gives (90-10)/8*3 = 10*3
                // = 30 for both width and height.
                layoutParams.height = (totalHeight - 10) / 8 * 3
                layoutParams.width = (totalHeight - 10) / 8 * 3
                setImageResource(R.drawable.anim_flow_shake)
                // If the resource does not load as an AnimationDrawable, the field stays null and
                // nothing starts.
                animationDrawable = drawable as? AnimationDrawable
                animationDrawable?.start()
            }
            interactText?.run {
                visibility = View.VISIBLE
                text = "摇动了解更多"
            }
        }
    }

    private fun showRightInfo() {
        val icon = adView?.findViewById<ImageView>(R.id.id_adn_icon)
        // With no adn logo, the icon is hidden instead of loaded by Glide.
        if (sdkRenderAdModel.adnLogo != null) {
            icon?.run {
                visibility = View.VISIBLE
                Glide.with(context).load(
                    sdkRenderAdModel.adnLogo
                ).into(this)
            }
        } else {
            icon?.visibility = View.GONE
        }
        val name = adView?.findViewById<TextView>(R.id.id_ad_live_place_name)
        val nameText = liveRoomInfo?.optString("author_nickname")
        name?.run {
            // A missing or empty author_nickname leaves the layout's default text and margin
            // untouched.
            if (!nameText.isNullOrEmpty()) {
                text = nameText
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = FastScreenUtils.px2dip(5f)
                layoutParams = params
            }
        }
        // This chooses the click targets. When all areas are clickable, the whole adView is used;
        // otherwise only the coupon view is used, if one was found.
        if (allAreaClick) {
            if (adView != null) clickList.add(adView!!)
        } else {
            if (adCoupon != null) clickList.add(adCoupon!!)
        }
        // This fallback makes sure the list handed to registerViewForInteraction holds adView
        // whenever nothing else was added.
        if (clickList.isEmpty()) {
            if (adView != null) clickList.add(adView!!)
        }
    }

    //有优惠卷时展示优惠卷，否则展示视频
    private fun showImageOrVideo() {
        // The load start time is recorded before the material is chosen, in both branches.
        csjAdSlot.startLoadTime = SystemClock.elapsedRealtime()
        val videoContainer = adView?.findViewById<ViewGroup>(R.id.id_ad_video_container)
        val coupon = adView?.findViewById<View>(R.id.id_ad_coupon)
        if (hasCoupon) {
            // The material type written here, 1 for coupon, matches the second argument passed to
            // materialLoadStatus below. The video branch uses 2 for both.
            csjAdSlot.adCodePos.materialType = 1
            //优惠卷背景设为黑色
            adView?.findViewById<CardView?>(R.id.id_ad_image_layout)?.setCardBackgroundColor(Color.BLACK)
            videoContainer?.visibility = View.GONE
            coupon?.run {
                visibility = View.VISIBLE
                //优惠卷高度为总高度减去44dp
                val couponParams = layoutParams
                couponParams?.height = (totalHeight - FastScreenUtils.px2dip(44f))
                layoutParams = couponParams
                invalidate()
            }
            materialLoadStatus(FastAdType.FLOW, 1, 1)
            generated()
        } else {
            csjAdSlot.adCodePos.materialType = 2
            coupon?.visibility = View.GONE
            videoContainer?.visibility = View.VISIBLE
            // The feed ad's own view from ttAd.adView is placed inside the video container.
            videoContainer?.addView(ttAd.adView)
            materialLoadStatus(FastAdType.FLOW, 2, 1)
            generated()
        }
    }

    private fun showMore() {
        showInteract()
        showRightInfo()
    }

    /**
     * This does nothing when inflation produced no ViewGroup, so no render success is reported
     * then. It must run after showRightInfo, because clickList is passed to the SDK here.
     */
    private fun generated() {
        adView?.let { v ->
            ttAd.getDislikeDialog(activity)?.setDislikeInteractionCallback(object : TTAdDislike.DislikeInteractionCallback {
                override fun onSelected(pos: Int, value: String?, enforce: Boolean) {
                    adActionListener?.onAdClose()
                    // Choosing a dislike reason first reports the close, then tears this template
                    // down.
                    destroy()
                }

                override fun onCancel() {
                }

                override fun onShow() {
                }
            })
            ttAd.registerViewForInteraction(
                v,
                clickList,
                null,
                null,
                object : TTNativeAd.AdInteractionListener {
                    override fun onAdClicked(p0: View?, p1: TTNativeAd?) {
                        adActionListener?.onAdClick()
                    }

                    override fun onAdCreativeClick(p0: View?, p1: TTNativeAd?) {
                        // Normal clicks and creative clicks both report the same onAdClick.
                        adActionListener?.onAdClick()
                    }

                    override fun onAdShow(p0: TTNativeAd?) {
                        adActionListener?.onAdExposure()
                    }
                })
            // Render success is reported only after the dislike callback and the interaction
            // listener are registered.
            adActionListener?.onAdRenderSuccess(v)
        }
    }

    override fun destroy() {
        // getAndSet makes the teardown run once; any later call returns right away.
        if (hasDestroyed.getAndSet(true)) return
        animationDrawable?.stop()
        // After stopping, the animation is reset to its first frame before the reference is
        // dropped.
        animationDrawable?.selectDrawable(0)
        animationDrawable = null
        super.destroy()
    }

    /**
     * The order of these calls matters. dealBaseInfo sets hasCoupon, dealAdView sets totalHeight,
     * dealCouponMargin sets adCoupon and showMore fills clickList, and all of these are read by
     * later steps and by generated.
     */
    override fun generateAdView(activity: Activity, listener: CsjFlowExpressAdActionListener?) {
        super.generateAdView(activity, listener)
        adView = LayoutInflater.from(activity).inflate(R.layout.csj_flow_v1_live_double_layout, null) as? ViewGroup
        dealBaseInfo()
        dealAdView()
        dealCouponMargin()
        showMore()
        showImageOrVideo()
    }
}
