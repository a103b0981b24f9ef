package com.lantatec.yzune.wakeupschedule.aaa.calendar.widget

import android.app.Activity
import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Calendar

/** The one open hour-and-minute picker of the app; [show] opens it at a time, [dismiss] closes it. */
object TimePickerDialog {
    private var dialog: android.app.TimePickerDialog? = null
    private var bottomSheet: BottomSheetDialog? = null

    fun show(
        context: Context,
        initialTimeMillis: Long,
        title: String? = null,
        onConfirm: (hour: Int, minute: Int) -> Unit,
    ) {
        // Dismisses any open picker of either kind, so at most one is ever shown.
        dismiss()
        // Hour and minute are read in the device's default time zone.
        val c = Calendar.getInstance().apply { timeInMillis = initialTimeMillis }
        dialog = android.app.TimePickerDialog(context, { _, hour, minute -> onConfirm(hour, minute) },
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).apply {
            title?.let { setTitle(it) }
            show()
        }
    }

    /**
     * A bottom sheet with an hour and a minute wheel ([AddCalendarDateTimePickerView]); only the
     * times of day between [minTimeMillis] and [maxTimeMillis] can be chosen when both are given.
     */
    fun show(
        activity: Activity,
        initialTimeMillis: Long,
        minTimeMillis: Long?,
        maxTimeMillis: Long?,
        onConfirm: (hour: Int, minute: Int) -> Unit,
    ) {
        dismiss()
        val sheet = BottomSheetDialog(activity)
        sheet.setContentView(AddCalendarDateTimePickerView(activity, initialTimeMillis, object : AddCalendarDateTimePickerView.PickerListener {
            override fun onConfirm(hour: Int, minute: Int) {
                // The sheet closes before the callback runs.
                sheet.dismiss()
                onConfirm(hour, minute)
            }

            override fun onClose() {
                sheet.dismiss()
            }
        }, startMillis = minTimeMillis, endMillis = maxTimeMillis))
        sheet.show()
        // The reference stays after the user closes the sheet; a later dismiss on an already
        // dismissed dialog does nothing.
        bottomSheet = sheet
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    /** Closes the picker and lets go of its screen. */
    fun release() = dismiss()
}
