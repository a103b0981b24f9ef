/*
 * adaptVideoSize stores the video's pixel size and asks for a new layout; onMeasure then shrinks
 * one side of the default size so the surface matches that ratio.
 */
package com.homework.fastad.common.tool

import android.content.Context
import android.view.TextureView

/** The video surface; it keeps the video's aspect ratio inside its parent. */
class VideoPlayTextureView(context: Context) : TextureView(context) {
    private var videoWidth = 0
    private var videoHeight = 0

    fun adaptVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var w = getDefaultSize(videoWidth, widthMeasureSpec)
        var h = getDefaultSize(videoHeight, heightMeasureSpec)
        if (videoWidth > 0 && videoHeight > 0) {
            // Example: video 1920x1080 in 1080x1920 gives 1920*1920 > 1080*1080, so h =
            // 1080*1080/1920 = 607.
            if (videoWidth * h > w * videoHeight) h = w * videoHeight / videoWidth else w = h * videoWidth / videoHeight
        }
        setMeasuredDimension(w, h)
    }
}
