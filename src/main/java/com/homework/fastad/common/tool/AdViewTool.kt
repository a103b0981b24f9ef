package com.homework.fastad.common.tool

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.lantatec.yzune.wakeupschedule.R

/** Sizes and texts of the ad templates' views. */
object AdViewTool {
    /**
     * Rounds to the nearest px using the system display metrics rather than a context's. For
     * example, 10 dp at density 2.75 is 27.5 + 0.5, which gives 28.
     */
    private fun dp(value: Float): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * The ad's size in px from the slot's size in dp. No width: the screen less the padding; no
     * height: 9/16 of the width.
     */
    fun computeSize(widthDp: Int, heightDp: Int, paddingDp: Float): Pair<Int, Int> {
        // At 1080 px wide and density 3, no width with 12 dp padding gives 1080 - 36 = 1044 px;
        // the padding is taken off only once.
        val w = if (widthDp > 0) dp(widthDp.toFloat()) else Resources.getSystem().displayMetrics.widthPixels - dp(paddingDp)
        // Then no height gives 1044 * 9 / 16 = 587 px, with the integer division dropping the
        // fraction.
        val h = if (heightDp > 0) dp(heightDp.toFloat()) else w * 9 / 16
        return Pair(w, h)
    }

    /** Height left for the image (at least 1 px), which the image's card is set to. */
    fun calcImageHeight(imageLayout: CardView?, adWidth: Int, adHeight: Int, appInfoHeight: Int): Int {
        // Stays at least 1 px even when the app info is as tall as the ad or taller.
        val h = maxOf(1, adHeight - appInfoHeight)
        imageLayout?.layoutParams?.let {
            it.height = h
            // The width is at most 3:2 of the height and never wider than the ad: a height of 300
            // px gives 450 px unless adWidth is smaller.
            it.width = minOf(adWidth, h * 3 / 2).coerceAtLeast(1)
        }
        return h
    }

    /** The height the view takes at this width. */
    fun fitHeight(view: View?, widthPx: Int): Int {
        view ?: return 0
        // Exact width and unbounded height give the content's natural height. This also replaces
        // the view's last measured size.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return view.measuredHeight
    }

    fun loadImage(imageView: ImageView?, url: String?) {
        imageView ?: return
        // No URL hides the image view instead of leaving it blank.
        if (url.isNullOrEmpty()) {
            imageView.visibility = View.GONE
            return
        }
        Glide.with(imageView).load(url).into(imageView)
    }

    fun bindTextWithIcon(textView: TextView?, iconView: ImageView?, hasIcon: Boolean) {
        iconView?.visibility = if (hasIcon) View.VISIBLE else View.GONE
    }

    /** The description, or the title when there is none. */
    fun bindDescription(textView: TextView?, desc: String?, title: String?) {
        // desc wins whenever it is non-empty. With no desc and a null title, the text becomes
        // empty.
        textView?.text = if (desc.isNullOrEmpty()) title ?: "" else desc
    }

    /** The action button reads "Download" for an app, else "Learn more". */
    fun bindDownloadState(clickLook: TextView?, downloadImg: ImageView?, isDownload: Boolean) {
        clickLook?.setText(if (isDownload) R.string.fastad_download else R.string.fastad_learn_more)
        downloadImg?.visibility = if (isDownload) View.VISIBLE else View.GONE
    }

    fun bindAdContent(
        titleView: TextView?, descIconView: ImageView?, descView: TextView?, labelIconView: ImageView?,
        title: String?, desc: String?, labelText: String?, hasLabelIcon: Boolean
    ) {
        titleView?.text = title ?: ""
        // The label is used only when desc is null. An empty desc stays empty and also hides its
        // icon.
        descView?.text = desc ?: labelText ?: ""
        descIconView?.visibility = if (desc.isNullOrEmpty()) View.GONE else View.VISIBLE
        labelIconView?.visibility = if (hasLabelIcon) View.VISIBLE else View.GONE
    }

    fun bindTextPair(textView1: TextView?, textView2: TextView?, value1: String?, value2: String?) {
        textView1?.text = value1 ?: ""
        textView2?.text = value2 ?: ""
        // Only the second view hides when its value is empty; the first view always stays visible.
        textView2?.visibility = if (value2.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setHeight(view: View?, height: Int) {
        // A view without layout params gets MATCH_PARENT width. Existing params keep their width
        // and change only the height, and reassigning them requests a new layout.
        view?.layoutParams = (view?.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)).also { it.height = height }
    }
}
