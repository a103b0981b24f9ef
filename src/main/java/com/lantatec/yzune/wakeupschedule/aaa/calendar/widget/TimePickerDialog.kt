package com.lantatec.yzune.wakeupschedule.aaa.calendar.widget

import android.content.Context
import java.util.Calendar

/** The one open hour-and-minute picker of the app; [show] opens it at a time, [dismiss] closes it. */
object TimePickerDialog {
    private var dialog: android.app.TimePickerDialog? = null

    fun show(
        context: Context,
        initialTimeMillis: Long,
        title: String? = null,
        onConfirm: (hour: Int, minute: Int) -> Unit,
    ) {
        dismiss()
        val c = Calendar.getInstance().apply { timeInMillis = initialTimeMillis }
        dialog = android.app.TimePickerDialog(context, { _, hour, minute -> onConfirm(hour, minute) },
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).apply {
            title?.let { setTitle(it) }
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
