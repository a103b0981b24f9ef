/*
 * A video layout for the KS templates that exposes the base layout's first frame.
 */
package com.alrato.ks.half.play

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.homework.fastad.common.player.BaseVideoPlayLayout

/** The KS templates' video layout. */
class KsVideoPlayLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseVideoPlayLayout(context, attrs) {

    /**
     * Reads the base frameBitmap on each access, so it is null while none is held.
     */
    val firstFrameBitmap: Bitmap? get() = frameBitmap
}
