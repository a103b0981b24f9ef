package com.homework.fastad.common.tool

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.homework.fastad.common.model.AdOwner
import com.homework.fastad.common.model.DownloadAppInfo
import display.DensityUtil

/** Binds the common parts of the network templates: app info, network logo, close button, advertiser. */
object AdViewBinder {
    @JvmStatic
    fun bindAppInfo(layout: AppInfoLayout?, isDownload: Boolean, info: DownloadAppInfo?, textColorRes: Int) =
        AdInfoViewHelper.showDownloadInfo(layout, isDownload, info, textColorRes)

    @JvmStatic
    fun bindAdnLogo(logo: ImageView?, url: String?) = AdnLogoHelper.loadLogo(logo, url)

    /** The close button, its touch area grown by the hot-area size (dp), closes the ad. */
    @JvmStatic
    fun bindCloseView(close: View?, hotAreaClose: Int, onClose: () -> Unit) {
        close ?: return
        close.visibility = View.VISIBLE
        // hotAreaClose is in dp and the same padding goes on every side; 0 adds none.
        val pad = DensityUtil.dp2px(close.context, hotAreaClose)
        close.setPadding(pad, pad, pad, pad)
        close.setOnClickListener { onClose() }
    }

    /** The advertiser: its own title and description, else the material's; hidden without an advertiser. */
    @JvmStatic
    fun bindAdOwner(
        layout: View?, logo: ImageView?, title: TextView?, desc: TextView?, rate: RatingBar?,
        owner: AdOwner?, materialTitle: String?, materialDesc: String?
    ) {
        if (owner == null) {
            layout?.visibility = View.GONE
            return
        }
        layout?.visibility = View.VISIBLE
        // A missing logo URL hides the logo view instead of leaving it as it was.
        if (logo != null && !TextUtils.isEmpty(owner.logo)) Glide.with(logo.context).load(owner.logo).into(logo) else logo?.visibility = View.GONE
        // An empty advertiser text falls back to the material's, just as a null one does.
        title?.text = owner.title?.takeIf { it.isNotEmpty() } ?: materialTitle
        desc?.text = owner.desc?.takeIf { it.isNotEmpty() } ?: materialDesc
        // A rate that is not a whole number, or lies outside 1 to 5, hides the bar. For example,
        // "4.5" parses to nothing and hides it.
        val stars = owner.rate?.toIntOrNull() ?: 0
        if (stars in 1..5) rate?.rating = stars.toFloat() else rate?.visibility = View.GONE
    }
}
