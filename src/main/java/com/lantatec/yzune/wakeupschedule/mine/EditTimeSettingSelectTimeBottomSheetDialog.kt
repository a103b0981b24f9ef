/*
 * Shows a picker view inside a bottom sheet and passes the picked tag and value to the caller's
 * block. show first drops any sheet it still holds, then builds a new one around an anonymous
 * picker subclass that sets the title. Confirm, close and the sheet's own dismissal all lead to
 * dismissDialog, so only one sheet is kept at a time.
 */
package com.lantatec.yzune.wakeupschedule.mine

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.widget.AddCalendarDateTimePickerView
import com.lantatec.yzune.wakeupschedule.aaa.widget.bottomsheetdialog.BottomSheetBuilder

class EditTimeSettingSelectTimeBottomSheetDialog {
    private var bottomSheetDialog: BottomSheetDialog? = null

    fun show(activity: Activity, time: Long, title: String, block: (tag: Int, value: Int) -> Unit) {
        dismissDialog()
        val builder = BottomSheetBuilder()
        val v = object : AddCalendarDateTimePickerView(
            activity,
            time,
            SelectListener(block, this@EditTimeSettingSelectTimeBottomSheetDialog),
        ) {
            // Runs after the base constructor has finished; the safe call skips the title when no
            // tv_title view is found.
            init {
                findViewById<TextView>(R.id.tv_title)?.text = title
            }
        }
        bottomSheetDialog = builder.withTheme(activity, R.style.BottomSheetDialog)
            .setContentView(v)
            .setBackground(AppCompatResources.getDrawable(activity, R.drawable.shape_bottom_sheet_bg))
            .setPadding(0, 0, 0, 0)
            .setMargin(0, 0, 0, 0)
            .build()
            ?.apply {
                setOnDismissListener {
                   dismissDialog()
                }
            }
    }

    fun dismissDialog() {
        try {
            bottomSheetDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared even if dismiss throws; dismiss may also fire the dismiss listener, which calls
        // back into this method before this line runs.
        bottomSheetDialog = null
    }

    private class SelectListener(
        private val block: (tag: Int, value: Int) -> Unit,
        private val dialog: EditTimeSettingSelectTimeBottomSheetDialog
    ) : AddCalendarDateTimePickerView.PickerListener {
        override fun onConfirm(tag: Int, value: Int) {
            block.invoke(tag, value)
            dialog.dismissDialog()
        }

        override fun onClose() {
            dialog.dismissDialog()
        }
    }
}
