package com.homework.fastad.util

import display.DensityUtil

/** Screen sizes for the templates: the screen's width in pixels, and a template size (dp) in pixels. */
object FastScreenUtils {
    @JvmStatic
    fun getScreenWidth(): Int = DensityUtil.getScreenWidth()

    @JvmStatic
    fun px2dip(size: Float): Int = DensityUtil.dp2px(size)
}
