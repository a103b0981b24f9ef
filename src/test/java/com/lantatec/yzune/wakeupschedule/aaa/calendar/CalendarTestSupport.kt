package com.lantatec.yzune.wakeupschedule.aaa.calendar

import android.app.Activity
import android.view.View
import com.lantatec.yzune.wakeupschedule.AppStart
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone

/**
 * The calendar tests add events at the next full hour of today: they run in a time zone where it
 * is now about 10 o'clock, so that the hour is still today wherever and whenever they run.
 */
object CalendarTestSupport {
    private var saved: TimeZone? = null

    fun useMorningZone() {
        saved = TimeZone.getDefault()
        var offset = 10 - ZonedDateTime.now(ZoneOffset.UTC).hour
        if (offset > 12) offset -= 24
        if (offset < -11) offset += 24
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:00", if (offset < 0) "-" else "+", Math.abs(offset))))
    }

    fun restoreZone() {
        saved?.let { TimeZone.setDefault(it) }
    }

    /** Lays the screen out at phone size (lists and pagers make their rows on layout). */
    fun layout(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    fun texts(view: View): List<String> = AppStart.visibleTexts(view)
}
