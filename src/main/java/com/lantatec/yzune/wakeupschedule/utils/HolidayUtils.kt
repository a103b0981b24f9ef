package com.lantatec.yzune.wakeupschedule.utils

import android.graphics.Color

/** Colours of the holiday arrangement. */
object HolidayUtils {
    /** The grey that holidays are shown in at [degree] percent (0 clear .. 100 full grey). */
    fun getDegreeColor(degree: Int): Int = Color.argb(degree.coerceIn(0, 100) * 255 / 100, 0x80, 0x80, 0x80)
}
