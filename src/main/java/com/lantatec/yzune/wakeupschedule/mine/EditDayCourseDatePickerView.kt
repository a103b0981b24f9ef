/*
 * Shows a popup of three number pickers for year, month and day, limited to the dates from minDate
 * to maxDate, and passes the confirmed date or a close request to DateSelectListener. The year
 * list is fixed at construction. The month and day lists are rebuilt from the current year and
 * month, so only dates inside the range are offered. Each picker value is an index into yearList,
 * monthList or dayList, not the number it shows. If maxDate is before minDate, the view shows a
 * toast and then closes itself.
 */
package com.lantatec.yzune.wakeupschedule.mine

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.widget.NumberPickerView

import toast.ToastUtils

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

class EditDayCourseDatePickerView(
    context: Context,
    selectedDate: LocalDate,
    private val minDate: LocalDate,
    private val maxDate: LocalDate,
    private var listener: DateSelectListener?
) : FrameLayout(context) {

    private val ivClose by lazyFindView<ImageView>(R.id.ivClose)
    private val btnConfirm by lazyFindView<TextView>(R.id.btnConfirm)
    private val npYear by lazyFindView<NumberPickerView>(R.id.npYear)
    private val npMonth by lazyFindView<NumberPickerView>(R.id.npMonth)
    private val npDateDay by lazyFindView<NumberPickerView>(R.id.npDateDay)

    /**
     * The range is valid when maxDate equals or follows minDate, so equal dates give a one-day
     * range.
     */
    private val isDateRangeValid = !maxDate.isBefore(minDate)
    // An invalid range collapses to the selected date only
    private val pickerMinDate = if (isDateRangeValid) minDate else selectedDate
    private val pickerMaxDate = if (isDateRangeValid) maxDate else selectedDate
    /**
     * Clamps the incoming date into the range: with 2023-11-20 to 2025-02-01, a selected date of
     * 2025-03-10 starts at 2025-02-01.
     */
    private val initialDate = selectedDate.coerceIn(pickerMinDate, pickerMaxDate) as LocalDate
    /**
     * For 2023-11-20 to 2025-02-01 this is [2023, 2024, 2025].
     */
    private val yearList = (pickerMinDate.year..pickerMaxDate.year).toList()
    /**
     * monthList and dayList are filled by the init and refresh methods before anything reads them.
     */
    private var monthList = emptyList<Int>()
    private var dayList = emptyList<Int>()

    init {
        View.inflate(context, R.layout.view_edit_day_course_date_picker, this)

        initYearPicker(initialDate)
        initMonthPicker(initialDate)
        initDayPicker(initialDate)

        // The month list must be rebuilt before the day list, because refreshDayPicker reads
        // selectedMonth() from the new monthList.
        npYear.setOnValueChangedListener { _, _, _ ->
            refreshMonthPicker()
            refreshDayPicker()
        }

        npMonth.setOnValueChangedListener { _, _, _ ->
            refreshDayPicker()
        }

        ivClose.setOnClickListener {
            listener?.onClose()
        }

        btnConfirm.setOnClickListener {
            // The result is always a real date, because dayList only holds days that exist in the
            // chosen month and fall inside the range.
            listener?.onDateSelected(LocalDate.of(selectedYear(), selectedMonth(), selectedDay()))
        }

        // onClose is deferred with post, not called while the constructor is still running.
        if (!isDateRangeValid) {
            ToastUtils.show("日期范围无效，请重试")
            post {
                listener?.onClose()
            }
        }
    }

    /**
     * With 2023-11-20 to 2025-02-01: 2023 gives 11..12, 2024 gives 1..12, and 2025 gives 1..2.
     */
    private fun availableMonths(year: Int): List<Int> {
        val firstMonth = if (year == pickerMinDate.year) pickerMinDate.monthValue else 1
        val lastMonth = if (year == pickerMaxDate.year) pickerMaxDate.monthValue else 12
        return (firstMonth..lastMonth).toList()
    }

    /**
     * With the same range: 2023-11 gives 20..30, 2024-02 gives 1..29 (a leap year), and 2025-02
     * gives 1..1.
     */
    private fun availableDays(year: Int, month: Int): List<Int> {
        val yearMonth = YearMonth.of(year, month)
        val firstDay = if (yearMonth == YearMonth.from(pickerMinDate)) pickerMinDate.dayOfMonth else 1
        val lastDay = if (yearMonth == YearMonth.from(pickerMaxDate)) pickerMaxDate.dayOfMonth else yearMonth.lengthOfMonth()
        return (firstDay..lastDay).toList()
    }

    private fun initYearPicker(selectedDate: LocalDate) {
        npYear.refreshByNewDisplayedValues(yearList.map { "${it}年" }.toTypedArray())
        // Index 0 is only a fallback. initialDate is clamped into the range, so its year is in
        // yearList.
        npYear.value = yearList.indexOf(selectedDate.year).takeIf { it >= 0 } ?: 0
    }

    private fun initMonthPicker(selectedDate: LocalDate) {
        monthList = availableMonths(selectedDate.year)
        npMonth.refreshByNewDisplayedValues(monthList.map { "${it}月" }.toTypedArray())
        npMonth.value = monthList.indexOf(selectedDate.monthValue).coerceAtLeast(0)
    }

    private fun initDayPicker(selectedDate: LocalDate) {
        dayList = availableDays(selectedDate.year, selectedDate.monthValue)
        npDateDay.refreshByNewDisplayedValues(dayList.map { "${it}日" }.toTypedArray())
        npDateDay.value = dayList.indexOf(selectedDate.dayOfMonth).coerceAtLeast(0)
    }

    private fun refreshMonthPicker() {
        // The month is read before monthList is replaced, because the picker value is still an
        // index into the old list.
        val selectedMonth = selectedMonth()
        monthList = availableMonths(selectedYear())
        npMonth.refreshByNewDisplayedValues(monthList.map { "${it}月" }.toTypedArray())
        // Keeps the previous month if it is still offered, else the nearest end. For example,
        // month 3 becomes 2 when the year changes to 2025.
        val clampedMonth = selectedMonth.coerceIn(monthList.first(), monthList.last())
        npMonth.value = monthList.indexOf(clampedMonth)
    }

    private fun refreshDayPicker() {
        // The day is read from the old dayList before it is rebuilt. Day 31 then clamps to 29 on a
        // switch to 2024-02.
        val selectedDay = selectedDay()
        dayList = availableDays(selectedYear(), selectedMonth())
        npDateDay.refreshByNewDisplayedValues(dayList.map { "${it}日" }.toTypedArray())
        val clampedDay = selectedDay.coerceIn(dayList.first(), dayList.last())
        npDateDay.value = dayList.indexOf(clampedDay)
    }

    /**
     * coerceAtMost keeps a picker index past the list end from going out of bounds.
     */
    private fun selectedYear(): Int = yearList[npYear.value.coerceAtMost(yearList.lastIndex)]

    private fun selectedMonth(): Int = monthList[npMonth.value.coerceAtMost(monthList.lastIndex)]

    private fun selectedDay(): Int = dayList[npDateDay.value.coerceAtMost(dayList.lastIndex)]

    interface DateSelectListener {
        fun onDateSelected(date: LocalDate)

        fun onClose()
    }
}
