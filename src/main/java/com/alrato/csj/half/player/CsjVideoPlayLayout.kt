/*
 * A video layout for the CSJ templates that exposes the base layout's first frame.
 */
package com.alrato.csj.half.player

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.homework.fastad.common.player.BaseVideoPlayLayout

/** The CSJ templates' video layout. */
class CsjVideoPlayLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseVideoPlayLayout(context, attrs) {

    /**
     * Reads the base frameBitmap on each access, so it is null while none is held.
     */
    val firstFrameBitmap: Bitmap? get() = frameBitmap
}
