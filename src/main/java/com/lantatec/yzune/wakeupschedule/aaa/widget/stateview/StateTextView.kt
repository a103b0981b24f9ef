/*
 * Dims the text to half opacity while it is pressed or disabled.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget.stateview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A TextView that dims while pressed or disabled. */
class StateTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Recomputed on every state change, so alpha returns to 1 once it is released or enabled.
        alpha = if (isPressed || !isEnabled) 0.5f else 1f
    }
}
