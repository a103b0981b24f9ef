package com.homework.fastad.common.tool

import android.widget.ImageView
import com.homework.fastad.common.model.DownloadAppInfo

/** Binds the network's logo and the offered app's facts of a splash. */
object AdInfoViewHelper {
    fun showAdnLogo(imageView: ImageView?, url: String?) = AdnLogoHelper.loadLogo(imageView, url)

    fun showDownloadInfo(layout: AppInfoLayout?, isDownload: Boolean, info: DownloadAppInfo?, textColorRes: Int) {
        // Passes null when the ad is not a download, so the layout hides itself even when info is
        // present.
        layout?.bind(if (isDownload) info else null, textColorRes)
    }
}
