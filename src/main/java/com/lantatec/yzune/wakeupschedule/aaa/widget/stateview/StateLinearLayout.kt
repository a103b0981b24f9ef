/*
 * Dims the layout to half opacity while it is pressed or disabled.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget.stateview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A LinearLayout that dims while pressed or disabled. */
class StateLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // The view's alpha also fades its children, and it returns to 1 when the view is released
        // or enabled.
        alpha = if (isPressed || !isEnabled) 0.5f else 1f
    }
}
