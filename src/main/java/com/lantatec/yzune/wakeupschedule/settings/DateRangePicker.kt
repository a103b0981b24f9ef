package com.lantatec.yzune.wakeupschedule.settings

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.threeten.bp.LocalDate

/** The bottom sheet that picks a holiday's first and last date (month and day each). */
class DateRangePicker {
    private var dialog: BottomSheetDialog? = null

    fun show(activity: Activity, start: LocalDate, end: LocalDate, onPicked: (LocalDate, LocalDate) -> Unit) {
        // Only one sheet is open at a time: any earlier one is dismissed first.
        release()
        val sheet = BottomSheetDialog(activity)
        sheet.setContentView(HolidayDateRangePickerView(activity, start, end, object : HolidayDateRangePickerView.DateRangeListener {
            override fun onRangeSelected(startDate: LocalDate, endDate: LocalDate) {
                // The pick is handed on before the sheet closes.
                onPicked(startDate, endDate)
                release()
            }

            // Closing without a pick never calls onPicked.
            override fun onClose() = release()
        }))
        sheet.show()
        dialog = sheet
    }

    /** Closes the sheet if it is open. */
    fun release() {
        dialog?.dismiss()
        dialog = null
    }
}
