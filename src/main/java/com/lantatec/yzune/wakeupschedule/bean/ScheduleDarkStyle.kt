/*
 * Holds a schedule's dark-mode colors, with an int text color and a string background color.
 */
package com.lantatec.yzune.wakeupschedule.bean

import android.graphics.Color

data class ScheduleDarkStyle(
    var textColor: Int = Color.parseColor("#ffffff"),
    var background: String = "#" + Integer.toHexString(Color.parseColor("#1C1E24"))
)
