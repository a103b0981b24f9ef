package com.homework.fastad.common.tool

import android.widget.ImageView

/** The network's logo on an ad. */
object AdnLogoHelper {
    /**
     * A null or empty URL hides the logo view rather than loading anything.
     */
    fun loadLogo(imageView: ImageView?, url: String?) = AdViewTool.loadImage(imageView, url)
}
