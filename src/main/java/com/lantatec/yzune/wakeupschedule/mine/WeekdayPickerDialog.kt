package com.lantatec.yzune.wakeupschedule.mine

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet that picks the day of the week (1 Monday .. 7 Sunday); [onSelected] gets the pick. */
class WeekdayPickerDialog {
    /**
     * [value] is the initial day. [onSelected] runs before the sheet closes, and close dismisses
     * it without a pick.
     */
    fun show(activity: Activity, value: Int, onSelected: (Int) -> Unit) {
        val dialog = BottomSheetDialog(activity)
        val listener = object : EditWeekCourseWeekDayPickerView.Listener {
            override fun onValueSelected(value: Int) {
                onSelected(value)
                dialog.dismiss()
            }

            override fun onClose() = dialog.dismiss()
        }
        dialog.setContentView(EditWeekCourseWeekDayPickerView(activity, value, listener))
        dialog.show()
    }
}
