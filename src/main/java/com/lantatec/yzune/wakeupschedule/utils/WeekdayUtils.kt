package com.lantatec.yzune.wakeupschedule.utils

import android.app.Application
import android.content.Context
import android.graphics.Color
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.widget.colorpicker.ColorPicker

/** The names of the days of a week, 1 Monday .. 7 Sunday. */
object WeekdayUtils {
    fun getWeekdayName(context: Context, day: Int): String =
        context.resources.getStringArray(R.array.course_add_weekdays).getOrElse(day - 1) { "" }
}

/** The preset course colours. */
object ViewUtils {
    fun getPresetColor(application: Application, index: Int): Int =
        Color.parseColor(ColorPicker.PRESETS[index % ColorPicker.PRESETS.size])

    /** The colour of palette slot [index] (the preset colours, in turn). */
    fun getPaletteColor(context: Context, index: Int): Int =
        Color.parseColor(ColorPicker.PRESETS[index % ColorPicker.PRESETS.size])
}
