/*
 * Holds stateless helpers that size flow template views and bind their title, image and download
 * areas, mostly by passing the work to AdViewTool and DownloadBinder. All four download helpers
 * share one rule: targetType 1 shows and binds the download view, and any other value sets it to
 * GONE without binding. The apply variants also return the fitted height, or 0 when the view is
 * hidden. The sizing helpers change existing LayoutParams in place or create new ones when none
 * are set. A null view skips the layout assignment.
 */
package com.homework.fastad.common.template

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.homework.fastad.common.model.DownloadAppInfo
import com.homework.fastad.common.tool.AdViewTool
import com.homework.fastad.common.tool.DownloadBinder

/**
 * 信息流模板通用渲染工具集合
 * 可见性、尺寸、布局适配、下载区绑定
 */
object FlowRenderHelper {

    /** 设置单个视图的高度（保持宽度匹配父容器） */
    fun setViewHeight(view: View?, height: Int) {
        // When the view is null, the layoutParams are null too, and the safe-call assignment does
        // nothing.
        val layoutParams = view?.layoutParams
        if (layoutParams == null) {
            view?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = height
        }
    }

    /**
     * 卡片视图尺寸适配
     * - 计算物料目标尺寸
     * - 通过 layoutWidth 得到布局宽度
     * - 应用到视图的 LayoutParams（如果不存在则创建）
     * 返回 Pair(width, height)
     */
    fun applyAdViewSize(
        view: View?,
        width: Int,
        height: Int,
        paddingDp: Float = 32f * 3,
        layoutWidth: (Int) -> Int = { w -> w },
        createLayoutParams: (widthPx: Int, heightPx: Int) -> ViewGroup.LayoutParams = { w, h ->
            ViewGroup.LayoutParams(w, h)
        },
    ): Pair<Int, Int> {
        // computeSize turns the material width and height into pixel sizes, using paddingDp (96 by
        // default).
        val (wPx, hPx) = AdViewTool.computeSize(width, height, paddingDp)
        // layoutWidth lets the caller change only the width that is applied to the view, while the
        // height stays hPx.
        val adjustedWidth = layoutWidth(wPx)
        val layoutParams = view?.layoutParams
        if (layoutParams == null) {
            view?.layoutParams = createLayoutParams(adjustedWidth, hPx)
        } else {
            layoutParams.width = adjustedWidth
            layoutParams.height = hPx
        }
        // The return value is the computed wPx, not adjustedWidth. For example, if layoutWidth
        // returns MATCH_PARENT (-1), the view gets -1 but the caller still receives wPx.
        return Pair(wPx, hPx)
    }

    /** 加载图片 */
    fun loadImage(imageView: ImageView?, url: String?) {
        AdViewTool.loadImage(imageView, url)
    }

    /** 绑定标题与可选图标 */
    fun bindTextWithIcon(
        textView: TextView?,
        iconView: ImageView?,
        hasIcon: Boolean
    ) {
        AdViewTool.bindTextWithIcon(textView, iconView, hasIcon)
    }

    /**
     * 根据行为类型决定下载区是否显示，并绑定下载信息
     * - targetType != 1: 隐藏并返回0高度
     * - targetType == 1: 绑定并返回 fitHeight 计算的视图高度
     */
    fun applyDownloadInfo(
        downloadView: TextView?,
        targetType: Int,
        downloadInfo: DownloadAppInfo?,
        viewWidthPx: Int
    ): Int {
        // Only targetType 1 counts as a download action. For example, targetType 2 hides the view
        // and returns 0.
        val visible = (targetType == 1)
        return if (visible) {
            downloadView?.visibility = View.VISIBLE
            // 通过 DownloadBinder 绑定下载信息
            DownloadBinder().bind(downloadView, downloadInfo)
            // The height is measured after the view is made visible and bound, using the width
            // that the caller passes in.
            AdViewTool.fitHeight(downloadView, viewWidthPx)
        } else {
            downloadView?.visibility = View.GONE
            0
        }
    }

    /**
     * 下载信息绑定（与 bindDownloadWithCallbacks 相同的可见性规则）
     * - targetType != 1: 隐藏且不绑定
     * - targetType == 1: 可见并绑定下载信息
     */
    fun bindDownloadText(
        downloadView: TextView?,
        targetType: Int,
        downloadInfo: DownloadAppInfo?
    ) {
        // This uses the same visibility rule as applyDownloadInfo but measures no height.
        if (targetType == 1) {
            downloadView?.visibility = View.VISIBLE
            DownloadBinder().bind(downloadView, downloadInfo)
        } else {
            downloadView?.visibility = View.GONE
        }
    }

    /**
     * 绑定下载区域并设置回调
     * 返回下载视图的目标高度
     */
    fun applyDownloadWithCallbacks(
        downloadView: TextView?,
        targetType: Int,
        downloadInfo: DownloadAppInfo?,
        viewWidthPx: Int,
        onDownload: (() -> Unit)?,
        onJumpApp: (() -> Unit)?,
        onClick: (() -> Unit)?
    ): Int {
        val visible = (targetType == 1)
        return if (visible) {
            downloadView?.visibility = View.VISIBLE
            // Each let wraps a non-null callback in a new lambda that calls it, and a null
            // callback reaches the binder as null.
            DownloadBinder().bindWithCallbacks(
                downloadView,
                downloadInfo,
                onDownload?.let { { it() } },
                onJumpApp?.let { { it() } },
                onClick?.let { { it() } }
            )
            // As in applyDownloadInfo, the height is measured only after binding, and a hidden
            // view returns 0.
            AdViewTool.fitHeight(downloadView, viewWidthPx)
        } else {
            downloadView?.visibility = View.GONE
            0
        }
    }

    /**
     * 绑定下载区域并设置回调
     */
    fun bindDownloadWithCallbacks(
        downloadView: TextView?,
        targetType: Int,
        downloadInfo: DownloadAppInfo?,
        onDownload: (() -> Unit)?,
        onJumpApp: (() -> Unit)?,
        onClick: (() -> Unit)?
    ) {
        // This behaves like applyDownloadWithCallbacks but measures nothing and returns nothing.
        val visible = (targetType == 1)
        if (visible) {
            downloadView?.visibility = View.VISIBLE
            DownloadBinder().bindWithCallbacks(
                downloadView,
                downloadInfo,
                onDownload?.let { { it() } },
                onJumpApp?.let { { it() } },
                onClick?.let { { it() } }
            )
        } else {
            downloadView?.visibility = View.GONE
        }
    }

    /**
     * 统一绑定标题/描述与标签
     */
    fun bindAdContent(
        titleView: TextView?,
        descIconView: ImageView?,
        descView: TextView?,
        labelIconView: ImageView?,
        title: String?,
        desc: String?,
        labelText: String?,
        hasLabelIcon: Boolean,
    ) {
        // All eight arguments are passed through unchanged, so AdViewTool decides how null or
        // empty texts are shown.
        AdViewTool.bindAdContent(
            titleView,
            descIconView,
            descView,
            labelIconView,
            title,
            desc,
            labelText,
            hasLabelIcon
        )
    }

    /**
     * Binds value1 to textView1 and value2 to textView2 through AdViewTool, which handles any null
     * views or values.
     */
    fun bindTextPair(
        textView1: TextView?,
        textView2: TextView?,
        value1: String?,
        value2: String?
    ) {
        AdViewTool.bindTextPair(textView1, textView2, value1, value2)
    }
}
