/*
 * Shows a bottom sheet with a picker of a class period's length in minutes, starting at the given
 * value. A pick goes to onSelected and then closes the sheet, while close only dismisses it.
 */
package com.lantatec.yzune.wakeupschedule.mine

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet that picks the length of a class period in minutes ([EditTimeSettingCourseLenPickerView]). */
class CourseLenPicker {
    fun show(activity: Activity, minutes: Int, onSelected: (Int) -> Unit) {
        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(EditTimeSettingCourseLenPickerView(activity, minutes, listener = object : EditTimeSettingCourseLenPickerView.CourseLengthListener {
            override fun onLengthSelected(length: Int) {
                onSelected(length)
                dialog.dismiss()
            }

            override fun onClose() = dialog.dismiss()
        }))
        dialog.show()
    }
}
