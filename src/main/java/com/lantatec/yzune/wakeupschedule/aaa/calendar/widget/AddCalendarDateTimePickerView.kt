/*
 * Shows an hour picker and a minute picker, starts them at the time of day from timeStamp, and
 * reports the chosen hour and minute through PickerListener. An optional start/end pair is turned
 * into an inclusive minute-of-day range when the view is built. That range limits which hours can
 * be shown, and a minute window is worked out again for each hour. Whenever the hour changes, the
 * minute picker's limits are recomputed and its value is clamped into them. Confirm passes both
 * picker values to the listener as they stand, and close only calls onClose.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView

import java.util.Calendar
import java.util.Locale

open class AddCalendarDateTimePickerView(
    context: Context,
    val timeStamp: Long,
    private var listener: PickerListener?,
    title: String = "时间",
    startMillis: Long? = null,
    endMillis: Long? = null
) : FrameLayout(context) {

    private val ivClose by lazyFindView<ImageView>(R.id.iv_close)
    private val btnConfirm by lazyFindView<TextView>(R.id.btn_confirm)
    private val tvTitle by lazyFindView<TextView>(R.id.tv_title)
    private val npHour by lazyFindView<NumberPickerView>(R.id.np_hour)
    private val npMinute by lazyFindView<NumberPickerView>(R.id.np_minute)
    /**
     * Kotlin runs property initializers and init blocks in textual order, so this has to stay
     * above the init block, because init() reads it.
     */
    private val selectableMinutes = resolveSelectableMinutes(startMillis, endMillis)

    interface PickerListener {
        fun onConfirm(hour: Int, minute: Int)
        fun onClose()
    }

    init {
        init(title)
    }

    private fun init(title: String) {
        View.inflate(context, R.layout.view_add_calendar_date_time_picker, this)
        tvTitle.setText(title)

        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.setTimeInMillis(timeStamp)
        val currentMinute = calendar.get(Calendar.HOUR_OF_DAY) * MINUTES_PER_HOUR + calendar.get(Calendar.MINUTE)
        // Pulls the start time into the allowed window. For example, 7:30 (450) with a range of
        // 500..610 becomes 500, which is hour 8, minute 20.
        val safeCurrentMinute = currentMinute.coerceIn(selectableMinutes)
        val initialHour = safeCurrentMinute / MINUTES_PER_HOUR
        val initialMinute = safeCurrentMinute % MINUTES_PER_HOUR

        val hours = resources.getStringArray(R.array.common_hour_text)
        npHour.refreshByNewDisplayedValues(hours)
        // Hours outside the window cannot be shown. With a range of 500..610, the hour show index
        // runs from 8 to 10.
        npHour.setMinAndMaxShowIndex(selectableMinutes.first / MINUTES_PER_HOUR, selectableMinutes.last / MINUTES_PER_HOUR)
        npHour.value = initialHour

        val minutes = resources.getStringArray(R.array.common_minute_text)
        npMinute.refreshByNewDisplayedValues(minutes)
        // The minute limits depend on the chosen hour, so they are applied only after the hour
        // value has been set.
        updateMinuteRange(initialHour, initialMinute)

        // Keeps the previous minute if it fits the new hour's window, and clamps it otherwise.
        npHour.setOnValueChangedListener { _, _, newVal ->
            updateMinuteRange(newVal, npMinute.value)
        }
        ivClose.setOnClickListener {
            listener?.onClose()
        }
        btnConfirm.setOnClickListener {
            listener?.onConfirm(npHour.value, npMinute.value)
        }
    }

    /**
     * Calendar.getInstance(Locale) uses the device's default time zone, so the result is minute of
     * day in local time (0..1439).
     */
    private fun minuteOfDay(millis: Long): Int {
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.setTimeInMillis(millis)
        return calendar.get(Calendar.HOUR_OF_DAY) * MINUTES_PER_HOUR + calendar.get(Calendar.MINUTE)
    }

    // Falls back to the whole day unless a valid start/end pair is given
    private fun resolveSelectableMinutes(startMillis: Long?, endMillis: Long?): IntRange {
        val startMinute = startMillis?.let { minuteOfDay(it) }
        val endMinute = endMillis?.let { minuteOfDay(it) }
        // If the end is equal to or earlier than the start, for example 23:00 to 01:00 (1380 and
        // 60), the whole day is used. Both ends of the returned range are inclusive.
        return if (startMinute != null && endMinute != null && endMinute > startMinute) {
            IntRange(startMinute, endMinute)
        } else {
            0 until MINUTES_PER_DAY
        }
    }

    private fun updateMinuteRange(hour: Int, minute: Int) {
        // Only the first and last hours of the window get partial limits. With 500..610, hour 8
        // allows 20..59, hour 10 allows 0..10, and hour 9 allows 0..59.
        val minMinute = if (hour == selectableMinutes.first / MINUTES_PER_HOUR) selectableMinutes.first % MINUTES_PER_HOUR else 0
        val maxMinute = if (hour == selectableMinutes.last / MINUTES_PER_HOUR) selectableMinutes.last % MINUTES_PER_HOUR else 59
        npMinute.setMinAndMaxShowIndex(minMinute, maxMinute)
        npMinute.value = minute.coerceIn(minMinute, maxMinute)
    }

    private companion object {
        const val MINUTES_PER_HOUR = 60
        const val MINUTES_PER_DAY = 24 * MINUTES_PER_HOUR
    }

}
