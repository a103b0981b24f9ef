package com.lantatec.yzune.wakeupschedule.aaa.calendar

import android.app.Activity
import android.view.View
import com.lantatec.yzune.wakeupschedule.AppStart
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone

/**
 * The calendar tests add events at the next full hour of today: they run in a time zone where it
 * is now a little after 10 o'clock, so that the next hour (and a reminder before it) is still to
 * come today wherever and whenever they run.
 */
object CalendarTestSupport {
    private var saved: TimeZone? = null

    fun useMorningZone() {
        saved = TimeZone.getDefault()
        // a whole number of half hours that puts the clock between 10:05 and 10:35
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        // Worked example: at 14:50 UTC, (890 − 605) floorDiv 30 = 9, so the offset is −270
        // (GMT-04:30), giving 10:20 local time.
        var offset = -Math.floorDiv(now.hour * 60 + now.minute - (10 * 60 + 5), 30) * 30
        // This folds the offset into −11h..+12h. At 00:00 UTC, for instance, the offset is +10:30.
        if (offset > 12 * 60) offset -= 24 * 60
        if (offset < -11 * 60) offset += 24 * 60
        val abs = Math.abs(offset)
        // The zone is given as a custom "GMT±hh:mm" id.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", if (offset < 0) "-" else "+", abs / 60, abs % 60)))
    }

    fun restoreZone() {
        // Nothing is restored unless useMorningZone ran first.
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
