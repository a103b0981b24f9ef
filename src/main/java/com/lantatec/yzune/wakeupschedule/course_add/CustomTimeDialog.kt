package com.lantatec.yzune.wakeupschedule.course_add

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lantatec.yzune.wakeupschedule.bean.TimeBean

/**
 * Picks the day and the first and last class period of a course slot: the form's time picker
 * (day, start, end; the end is kept at or after the start) in a bottom sheet.
 */
class CustomTimeDialog {
    /**
     * [onSelected] gets day, start and end and runs before the sheet closes. Closing the picker
     * dismisses the sheet without calling it.
     */
    fun show(activity: Activity, maxNodes: Int, time: TimeBean, onSelected: (day: Int, startNode: Int, endNode: Int) -> Unit) {
        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(AddCourseTimePickerView(activity, maxNodes, time, object : AddCourseTimePickerView.OnTimeSelectedListener {
            override fun onTimeSelected(day: Int, startNode: Int, endNode: Int) {
                onSelected(day, startNode, endNode)
                dialog.dismiss()
            }

            override fun onClose() = dialog.dismiss()
        }))
        dialog.show()
    }
}
