/*
 * Builds a strip of ad action buttons (close, no-ad, VIP ad-free, feedback) and pins it to the top
 * end of a feed ad container. The companion attachTo is the entry point: it checks the views,
 * replaces any strip already in the container, derives the feedback flag and VIP label from the
 * AdPos, then builds the view and assigns its callbacks. The init block inflates the layout,
 * optionally shrinks everything for compact mode, binds click listeners and sets which buttons are
 * visible. The no-ad and VIP buttons are never shown together, and no-ad wins.
 */
package com.homework.fastad.flow.tool

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.homework.fastad.R
import com.homework.fastad.model.AdPos
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.Logger
import com.homework.fastad.view.MarqueeTextView
import debug.AppDebug
import display.DensityUtil as DensityUtils

/**
 * 信息流模板渲染式广告按钮视图。
 *
 * 支持关闭、无广告、问题反馈按钮，可按业务需要开启会员免广告入口。
 * 按钮显示由外部传入的开关控制。
 */
@SuppressLint("ViewConstructor")
class FlowExpressMultiButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    showFeedBack: Boolean = true,
    showNoAd: Boolean,
    showVipAdFree: Boolean,
    vipAdFreeText: String,
    compact: Boolean,
    private val vipAdFreeClick: () -> Unit,
) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_VIP_AD_FREE_TEXT = "会员免广告"
        const val HORIZONTAL = 0
        const val VERTICAL = 1

        /**
         * 创建按钮并添加到广告布局
         *
         * @param adPos 广告位信息
         * @param groupImage 图片容器 ViewGroup
         * @param container 广告容器 ViewGroup
         * @param showNoAd 是否展示无广告按钮
         */
        fun attachTo(
            adPos: AdPos?,
            groupImage: ViewGroup?,
            container: ViewGroup?,
            showNoAd: Boolean,
            showVipAdFree: Boolean,
            compact: Boolean,
            onClose: () -> Unit,
            onFeedBack: () -> Unit,
            noAdClick: () -> Unit,
            vipAdFreeClick: () -> Unit
        ) {
            groupImage ?: return
            container ?: return
            groupImage.context ?: return
            // findViewWithTag also matches groupImage itself, so if it or any descendant carries
            // the "groupImage" tag, nothing is attached and no existing strip is removed.
            groupImage.findViewWithTag<ViewGroup>("groupImage")?.let {
                if (AppDebug.Settings.isDebugEnabled()) {
                    Logger.debug("groupImage 存在")
                }
                return
            }

            // Removing the previously tagged strip first means repeated calls on the same
            // container leave exactly one strip.
            container.findViewWithTag<FlowExpressMultiButtonView>("alraToMultiButtonView")?.let {
                container.removeView(it)
            }
            // Feedback shows only when enableFeedBack equals 1. A null adPos or config gives
            // false.
            val showFeedBack = adPos?.config?.let { it.enableFeedBack == 1 } ?: false
            // A label that is null, empty or only whitespace, such as "  ", falls back to the
            // default text.
            val vipAdFreeText = adPos?.behavioralConfig?.vipAdFreeBtnText
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?: DEFAULT_VIP_AD_FREE_TEXT
            val buttonView = FlowExpressMultiButtonView(
                context = groupImage.context,
                showNoAd = showNoAd,
                showFeedBack = showFeedBack,
                showVipAdFree = showVipAdFree,
                vipAdFreeText = vipAdFreeText,
                compact = compact,
                vipAdFreeClick = vipAdFreeClick,
            ).apply {
                // The tag is what lets a later attachTo call find and remove this instance.
                tag = "alraToMultiButtonView"
                onCloseClick = onClose
                onFeedClick = onFeedBack
                onNoAdClick = noAdClick
            }
            // Wrap-content size with END gravity and a 6dp end margin places the strip at the end
            // edge of the container.
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.END
                marginEnd = DensityUtils.dp2px(groupImage.context, 6f)
            }
            container.addView(buttonView, params)
        }
    }

    /**
     * These are assigned in init right after inflate, so they are non-null only because the layout
     * contains all four ids.
     */
    val closeBtn: TextView
    val noAdBtn: MarqueeTextView
    val vipAdFreeBtn: MarqueeTextView
    val feedBackBtn: TextView

    /**
     * These are nullable and read at click time, so callbacks assigned after construction, as
     * attachTo does in apply, still take effect.
     */
    var onCloseClick: (() -> Unit)? = null
    var onNoAdClick: (() -> Unit)? = null
    var onFeedClick: (() -> Unit)? = null

    init {
        inflate(context, R.layout.ad_action_strip_h, this)

        closeBtn = findViewById(R.id.id_ad_close)
        noAdBtn = findViewById(R.id.id_ad_no_ad)
        vipAdFreeBtn = findViewById(R.id.id_ad_vip_ad_free)
        feedBackBtn = findViewById(R.id.id_feed_back)
        try {
            if (compact) {
                ContextCompat.getDrawable(context, R.drawable.icon_no_ad_left)?.let {
                    // setCompoundDrawables draws with the bounds given here, so the icon appears
                    // at 60% of its intrinsic size. For example, 40×40 px becomes 24×24 px.
                    it.setBounds(
                        0,
                        0,
                        (it.intrinsicWidth * 0.6f).toInt(),
                        (it.intrinsicHeight * 0.6f).toInt()
                    )

                    noAdBtn.setCompoundDrawables(it, null, null, null)
                }

                // In compact mode the marquee buttons are capped at 60dp wide and all four texts
                // drop to 6dp.
                noAdBtn.setMaxWidth(DensityUtils.dp2px(context, 60f))
                vipAdFreeBtn.setMaxWidth(DensityUtils.dp2px(context, 60f))
                closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
                noAdBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
                vipAdFreeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
                feedBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
            }


        } catch (e: Exception) {

        }

        closeBtn.setOnClickListener { onCloseClick?.invoke() }
        noAdBtn.setOnClickListener { onNoAdClick?.invoke() }
        // The VIP callback is a non-null constructor argument, so it is invoked directly.
        vipAdFreeBtn.setOnClickListener { vipAdFreeClick.invoke() }
        feedBackBtn.setOnClickListener { onFeedClick?.invoke() }
        feedBackBtn.isVisible = showFeedBack


        if (showNoAd) {
            noAdBtn.isVisible = true
            // A random entry from the configured list is used. A missing model or list, or an
            // empty list, falls back to the built-in text.
            noAdBtn.setMarqueeText(
                AlraToStrategyConfig.instance().getModel()
                    ?.adFreeCopy
                    ?.adFreeBtnItem
                    ?.randomOrNull()
                    ?: "纯净无广告"
            )
        } else {
            noAdBtn.isVisible = false
        }

        // When both flags are true, only the no-ad button is shown.
        if (showVipAdFree && !showNoAd) {
            vipAdFreeBtn.isVisible = true
            vipAdFreeBtn.setMarqueeText(vipAdFreeText)
        } else {
            vipAdFreeBtn.isVisible = false
        }

    }
}
