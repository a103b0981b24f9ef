/*
 * Shows a panel where the user picks a start and an end month and day. Each date keeps the year of
 * the date passed to the constructor. The pickers store zero-based indices, and the selectedMonth
 * and selectedDay extensions add one to turn them into calendar values. Changing a month rebuilds
 * that side's day list to the month's length in its fixed year. Confirm builds two LocalDates and
 * passes them to the listener, while close only notifies it.
 */
package com.lantatec.yzune.wakeupschedule.settings

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

class HolidayDateRangePickerView(
    context: Context,
    startDate: LocalDate,
    endDate: LocalDate,
    private var listener: DateRangeListener?,
) : FrameLayout(context) {
    private val ivClose by lazyFindView<ImageView>(R.id.ivClose)
    private val btnConfirm by lazyFindView<TextView>(R.id.btnConfirm)
    private val npStartMonth by lazyFindView<NumberPickerView>(R.id.npMonthStart)
    private val npStartDay by lazyFindView<NumberPickerView>(R.id.npDayStart)
    private val npEndMonth by lazyFindView<NumberPickerView>(R.id.npMonthEnd)
    private val npEndDay by lazyFindView<NumberPickerView>(R.id.npDayEnd)

    /**
     * Years are captured once because the pickers cover only month and day, so the year of each
     * date can never change here.
     */
    private val startYear = startDate.year
    private val endYear = endDate.year

    init {
        // Inflation must come first, because the lazily found views below look up these ids on
        // first access.
        View.inflate(context, R.layout.view_date_range_picker, this)
        initMonthPicker(npStartMonth, startDate.monthValue)
        initDayPicker(npStartDay, startYear, startDate.monthValue, startDate.dayOfMonth)
        initMonthPicker(npEndMonth, endDate.monthValue)
        initDayPicker(npEndDay, endYear, endDate.monthValue, endDate.dayOfMonth)

        // Each side refreshes only its own day picker, using its own fixed year.
        npStartMonth.setOnValueChangedListener { _, _, _ ->
            refreshDayPicker(npStartDay, startYear, npStartMonth.selectedMonth())
        }
        npEndMonth.setOnValueChangedListener { _, _, _ ->
            refreshDayPicker(npEndDay, endYear, npEndMonth.selectedMonth())
        }
        ivClose.setOnClickListener {
            listener?.onClose()
        }
        btnConfirm.setOnClickListener {
            // By this point the day indices are already clamped to the shown month, so for example
            // February 2023 yields at most day 28.
            listener?.onRangeSelected(
                LocalDate.of(startYear, npStartMonth.selectedMonth(), npStartDay.selectedDay()),
                LocalDate.of(endYear, npEndMonth.selectedMonth(), npEndDay.selectedDay()),
            )
        }
    }

    private fun initDayPicker(dayPicker: NumberPickerView, year: Int, month: Int, startDay: Int) {
        val adjustedMonth = month.coerceIn(1, 12)
        // Example: year 2024 and month 2 give 29 entries, "01" through "29".
        val daysInMonth = YearMonth.of(year, adjustedMonth).lengthOfMonth()
        dayPicker.refreshByNewDisplayedValues(
            (1..daysInMonth).map { "%02d".format(it) }.toTypedArray(),
        )
        // The index is the day minus one, so a startDay of 31 in a 30-day month is clamped to
        // index 29.
        dayPicker.value = startDay.coerceIn(1, daysInMonth) - 1
    }

    private fun initMonthPicker(monthPicker: NumberPickerView, month: Int) {
        monthPicker.refreshByNewDisplayedValues((1..12).map { "%02d".format(it) }.toTypedArray())
        monthPicker.value = month.coerceIn(1, 12) - 1
    }

    // Rebuilds the day list for the new month and keeps the selected day within its length.
    private fun refreshDayPicker(dayPicker: NumberPickerView, year: Int, month: Int) {
        val startDay = dayPicker.selectedDay()
        val daysInMonth = YearMonth.of(year, month).lengthOfMonth()
        dayPicker.refreshByNewDisplayedValues((1..daysInMonth).map { "%02d".format(it) }.toTypedArray())
        // Example: day 31 is selected and the month changes to April, which has 30 days, so the
        // value becomes 29, meaning day 30.
        dayPicker.value = startDay.coerceIn(1, daysInMonth) - 1
    }

    private fun NumberPickerView.selectedDay(): Int {
        return value + 1
    }

    private fun NumberPickerView.selectedMonth(): Int {
        return value + 1
    }

    /**
     * Nothing here checks that the start date comes before the end date.
     */
    interface DateRangeListener {
        fun onRangeSelected(startDate: LocalDate, endDate: LocalDate)
        fun onClose()
    }
}
