package com.lantatec.yzune.wakeupschedule.mine

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet that picks the last class period of [minNode] .. [maxNode]; [onSelected] gets the pick. */
class EndNodePickerDialog {
    /**
     * [value] is the initial pick. [onSelected] runs before the sheet closes, and closing the
     * picker dismisses it without a pick.
     */
    fun show(activity: Activity, minNode: Int, maxNode: Int, value: Int, onSelected: (Int) -> Unit) {
        val dialog = BottomSheetDialog(activity)
        val listener = object : EditWeekCourseEndTimePickerView.Listener {
            override fun onValueSelected(value: Int) {
                onSelected(value)
                dialog.dismiss()
            }

            override fun onClose() = dialog.dismiss()
        }
        dialog.setContentView(EditWeekCourseEndTimePickerView(activity, minNode, maxNode, value, listener))
        dialog.show()
    }
}
