/*
 * Shows one date picker sheet at a time, bounded by a minimum and maximum date, and keeps it so
 * release can close it. A pick dismisses the sheet before onSelected runs; close only dismisses
 * it.
 */
package com.lantatec.yzune.wakeupschedule.mine

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.threeten.bp.LocalDate

/** A bottom sheet that picks a date between two dates ([EditDayCourseDatePickerView]). */
class DatePicker {
    private var dialog: BottomSheetDialog? = null

    fun show(
        activity: Activity,
        selectedDate: LocalDate,
        minDate: LocalDate,
        maxDate: LocalDate,
        onSelected: (LocalDate) -> Unit,
    ) {
        // An earlier sheet is closed first, so calling show again leaves only the new one open.
        release()
        val sheet = BottomSheetDialog(activity)
        sheet.setContentView(EditDayCourseDatePickerView(activity, selectedDate, minDate, maxDate,
            object : EditDayCourseDatePickerView.DateSelectListener {
                override fun onDateSelected(date: LocalDate) {
                    sheet.dismiss()
                    onSelected(date)
                }

                override fun onClose() {
                    sheet.dismiss()
                }
            }))
        sheet.show()
        dialog = sheet
    }

    /** Closes the sheet and lets go of its screen. */
    fun release() {
        dialog?.dismiss()
        // Clearing the field drops the reference to the sheet and so to its activity.
        dialog = null
    }
}
