/*
 * Builds a feed ad view for a live-room style ad from a TTFeedAd. generateAdView inflates the
 * layout, reads live-room and coupon data from the ad's media extras, sizes the root view, applies
 * the coupon layout, and binds the shake animation and right-side info. It then embeds the ad's
 * own video view and registers click and exposure tracking. liveRoomInfo, couponInfo and hasCoupon
 * are set by dealBaseInfo and read by later steps, and clickList is filled in showRightInfo before
 * generated() hands it to registerViewForInteraction, so the call order in generateAdView matters.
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

import kotlin.random.Random

import com.homework.fastad.util.FastScreenUtils

import org.json.JSONObject

class CsjFlowTplV6Live(
    private val ttAd: TTFeedAd,
    private val sdkRenderAdModel: SdkRenderAdModel,
    csjAdSlot: CsjAdSlot
) : CsjBaseFlowExpressTemplate(csjAdSlot) {
    /**
     * True when the waterfall hotAreaHitType is 1; a missing config defaults to 2, which gives
     * false and limits clicks to the button and coupon views.
     */
    private val allAreaClick =
        (sdkRenderAdModel.waterfallConfig?.hotAreaHitType ?: 2) == 1
    /**
     * Kept so destroy can stop the shake animation started in showInteract.
     */
    private var animationDrawable: AnimationDrawable? = null
    private var videoContainer: ViewGroup? = null
    private var adCoupon: CouponView? = null
    private var liveRoomInfo: JSONObject? = null
    private var couponInfo: JSONObject? = null
    /**
     * Set in dealBaseInfo; it decides coupon visibility, avatar size, the fans text margin and the
     * button text.
     */
    private var hasCoupon: Boolean = false

    /**
     * Forces the root view to full width and a fixed height. Because the layout is inflated with a
     * null parent, the root usually has no layout params, so new ones are created in that case.
     */
    private fun dealAdView() {
        adView?.layoutParams.let {
            if (it == null) {
                adView?.layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FastScreenUtils.px2dip(60F))
            } else {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = FastScreenUtils.px2dip(60F)
            }
        }
    }

    /**
     * Reads the "live_room" and "coupon" entries from mediaExtraInfo; any value that is not a
     * JSONObject becomes null through the safe cast.
     */
    private fun dealBaseInfo() {
        liveRoomInfo = ttAd.mediaExtraInfo?.get("live_room") as? JSONObject
        couponInfo = ttAd.mediaExtraInfo?.get("coupon") as? JSONObject
        // Mock coupon information
        if (FastAdSDK.isDev() && FastDefaultAdJson.openJumpAd) {
            couponInfo = JSONObject()
                .put("has_coupon", true)
                .apply {
                    put("amount", 120)
                    put("start_time", "2026-01-01")
                    put("expire_time", "2026-02-01")
                }
        }
        // check has coupon
        if (couponInfo?.optBoolean("has_coupon") == true) {
            hasCoupon = true
        }
    }

    /**
     * Must run after dealBaseInfo; without a coupon it does nothing.
     */
    private fun dealCouponMargin() {
        if (!hasCoupon) return
        adCoupon = adView?.findViewById(R.id.id_ad_coupon)
        val adCouponContainer = adView?.findViewById<View>(R.id.id_ad_coupon_container)
        adCoupon?.let {
            // A missing amount shows "0", while a null couponInfo makes the nullable Int print as
            // "null".
            it.setAmountText((couponInfo?.optInt("amount", 0)).toString())
            val startTime = couponInfo?.optString("start_time")
            val expireTime = couponInfo?.optString("expire_time")
            // A missing start or expire time prints as "null" inside the validity text.
            it.setValidText("有效期${startTime}至${expireTime}")
        }
        adCouponContainer?.visibility = View.VISIBLE
        // change live place margin top to 0
        adView?.findViewById<View>(R.id.id_ad_live_place)?.let {
            val placeParams = it.layoutParams as? ViewGroup.MarginLayoutParams
            placeParams?.topMargin = 0
            it.layoutParams = placeParams
        }
    }

    /**
     * Must run after showRightInfo has filled clickList; it does nothing if inflation produced no
     * adView.
     */
    private fun generated() {
        adView?.let {
            ttAd.getDislikeDialog(activity)
                ?.setDislikeInteractionCallback(object : TTAdDislike.DislikeInteractionCallback {
                override fun onShow() {
                }

                // Any dislike choice reports a close and then tears the view down.
                override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                    adActionListener?.onAdClose()
                    destroy()
                }

                override fun onCancel() {
                }
            })
            // clickList holds either the whole root view or the download button plus the coupon
            // view, as chosen in showRightInfo.
            ttAd.registerViewForInteraction(
                it,
                clickList,
                null,
                null,
                object : TTNativeAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                        adActionListener?.onAdClick()
                    }

                    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                        adActionListener?.onAdClick()
                    }

                    override fun onAdShow(ad: TTNativeAd?) {
                        adActionListener?.onAdExposure()
                    }
                })
            // Render success is reported after registration and passes the root view.
            adActionListener?.onAdRenderSuccess(it)
        }
    }

    /**
     * dealBaseInfo must come first because the coupon and info steps read its fields, and showMore
     * fills clickList before showImageOrVideo registers it.
     */
    override fun generateAdView(activity: Activity, listener: CsjFlowExpressAdActionListener?) {
        super.generateAdView(activity, listener)
        adView = LayoutInflater.from(activity)
            .inflate(R.layout.csj_flow_v6_live_layout, null) as? ViewGroup

        dealBaseInfo()
        dealAdView()
        dealCouponMargin()
        showMore()
        showImageOrVideo()
    }

    /**
     * Records the load start time and material type 2 before adding the SDK-provided video view,
     * then reports load status and registers interaction.
     */
    private fun showImageOrVideo() {
        csjAdSlot.startLoadTime = SystemClock.elapsedRealtime()
        videoContainer = adView?.findViewById(R.id.id_ad_video_container)
        csjAdSlot.adCodePos.materialType = 2
        videoContainer?.addView(ttAd.adView)
        materialLoadStatus(FastAdType.FLOW, 2, 1)
        generated()
    }

    private fun showMore() {
        showInteract()
        showRightInfo()
    }

    private fun showInteract() {
        val interactConfig = sdkRenderAdModel.interactConfig
        // The shake needs both the global strategy switch and the model's interact enable flag to
        // equal 1.
        val enableShakeAd =
            AlraToStrategyConfig.obtainInstance().getEnableAdInteract() == 1 && interactConfig?.enable == 1
        // It also requires interact type 2 and the slot shake shield to be off (0).
        val enableShakeAdSlot =
            interactConfig?.type == 2 && sdkRenderAdModel.isAdSlotShakeShield == 0
        if (!(enableShakeAd && enableShakeAdSlot)) return
        adView?.findViewById<ImageView>(R.id.id_ad_interact)?.run {
            visibility = View.VISIBLE
            setImageResource(R.drawable.anim_flow_shake)
            val drawable = drawable
            // Only an AnimationDrawable can be started; otherwise the field stays null and no
            // animation runs.
            animationDrawable = if (drawable is AnimationDrawable) {
                drawable
            } else {
                null
            }
            animationDrawable?.start()
        }
    }

    private fun showRightInfo() {
        // bind adn Icon
        val adnLogo = adView?.findViewById<ImageView>(R.id.id_adn_icon)
        // The adn logo is hidden when the model has no logo.
        val adnIcon = sdkRenderAdModel.adnLogo
        if (adnIcon != null) {
            adnLogo?.visibility = View.VISIBLE
            adnLogo?.let {
                Glide.with(it.context).load(adnIcon).into(it)
            }
        } else {
            adnLogo?.visibility = View.GONE
        }
        // bind avatar
        val avatarImg = adView?.findViewById<ImageView>(R.id.id_ad_avatar_img)
        val avatarUrl = liveRoomInfo?.optString("avatar_url")
        // optString returns an empty string for a missing key, so an absent avatar leaves the
        // image view untouched.
        if (avatarImg != null && avatarUrl?.isNotEmpty() == true) {
            // 有 coupon 时更改头像的宽高
            if (hasCoupon) {
                avatarImg.layoutParams.let {
                    it.width = FastScreenUtils.px2dip(15F)
                    it.height = FastScreenUtils.px2dip(8F)
                    avatarImg.layoutParams = it
                }
            }
            Glide.with(avatarImg.context).load(avatarUrl).into(avatarImg)
        }
        // bind nickname
        val nickname = adView?.findViewById<TextView>(R.id.id_ad_live_place_name)
        val nicknameText = liveRoomInfo?.optString("author_nickname")
        if (nickname != null && nicknameText?.isNotEmpty() == true) {
            nickname.text = nicknameText
        }
        // bind fansCount、watchCount
        val fansOnlineText = adView?.findViewById<TextView>(R.id.id_ad_fans_online)
        // Missing counts fall back to random values: fans 1 to 100000 and watchers 1000 to 5000,
        // since the nextInt upper bound is exclusive.
        var fansCount = liveRoomInfo?.optString("follower_count")
        if (fansCount.isNullOrEmpty()) fansCount = Random.nextInt(1, 100001).toString()
        var watchCount = liveRoomInfo?.optString("watch_count")
        if (watchCount.isNullOrEmpty()) watchCount = Random.nextInt(1000, 5001).toString()
        if (fansOnlineText != null) {
            fansOnlineText.text = "粉丝:${fansCount} | ${watchCount}人正在观看"
        }
        // 如果有 coupon 则调整粉丝数 margin
        if (hasCoupon) {
            val fansParams = fansOnlineText?.layoutParams as? ViewGroup.MarginLayoutParams
            fansParams?.topMargin = 0
            fansOnlineText?.layoutParams = fansParams
        }

        // bind download btn
        val downloadBtn = adView?.findViewById<LinearLayout>(R.id.id_ad_download)
        val downloadTxt = adView?.findViewById<TextView>(R.id.id_ad_click_look)
        if (hasCoupon) {
            downloadTxt?.text = "领劵购买"
        } else {
            downloadTxt?.text = "去直播间"
        }

        // For example, hotAreaHitType 1 makes the whole view clickable; any other value adds the
        // download button and, when a coupon was bound, the coupon view.
        if (allAreaClick) {
            adView?.let {
                clickList.add(it)
            }
        } else {
            downloadBtn?.let {
                clickList.add(it)
            }
            adCoupon?.let {
                clickList.add(it)
            }
        }

        // This fallback keeps the list non-empty whenever adView exists.
        if (clickList.isEmpty()) {
            adView?.let {
                clickList.add(it)
            }
        }
    }

    override fun destroy() {
        // getAndSet lets a second call, such as from the dislike path and then the host, skip the
        // teardown. The animation is stopped and reset to its first frame before the base cleanup
        // runs.
        if (hasDestroyed.getAndSet(true)) return
        animationDrawable?.stop()
        animationDrawable?.selectDrawable(0)
        animationDrawable = null
        super.destroy()
    }
}
