package com.lantatec.yzune.wakeupschedule.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A frame that casts a shadow (a raised round button, e.g. the calendar's add button). */
class ShadowFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        // 6 dp in pixels. Example: density 3 gives 18 px.
        elevation = 6 * resources.displayMetrics.density
    }
}
