package com.lantatec.yzune.wakeupschedule.aaa.widget

import android.graphics.Typeface
import android.widget.TextView

/** The style of the login screens' main buttons: bold text. */
object TextStyler {
    @JvmStatic
    fun applyStyle(textView: TextView) {
        // This replaces the whole typeface, so any font set earlier on the view is lost.
        textView.typeface = Typeface.DEFAULT_BOLD
    }
}
