package com.lantatec.yzune.wakeupschedule.mine

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet that picks the first class period of 1 .. [nodes]; [onSelected] gets the pick. */
class StartNodePickerDialog {
    /**
     * [value] is the initial pick. [onSelected] runs before the sheet closes, and close dismisses
     * it without a pick.
     */
    fun show(activity: Activity, nodes: Int, value: Int, onSelected: (Int) -> Unit) {
        val dialog = BottomSheetDialog(activity)
        val listener = object : EditWeekCourseStartTimePickerView.Listener {
            override fun onValueSelected(value: Int) {
                onSelected(value)
                dialog.dismiss()
            }

            override fun onClose() = dialog.dismiss()
        }
        dialog.setContentView(EditWeekCourseStartTimePickerView(activity, nodes, value, listener))
        dialog.show()
    }
}
