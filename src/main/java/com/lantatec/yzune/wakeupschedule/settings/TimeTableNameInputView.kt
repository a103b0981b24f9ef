/*
 * A form that inflates a name-entry layout and reports either cancellation or a trimmed, non-empty
 * name through Listener; empty input shows a toast instead.
 */
package com.lantatec.yzune.wakeupschedule.settings

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import toast.ToastUtils

@StabilityInferred(parameters = 0)
class TimeTableNameInputView(context: Context, private var listener: Listener?) : FrameLayout(context) {

    private val etName: EditText by lazyFindView(R.id.etName)
    private val btnCancel: TextView by lazyFindView(R.id.btn_cancel)
    private val btnConfirm: TextView by lazyFindView(R.id.btn_confirm)

    init {
        // Inflate into this view before the listeners below first use the button and text fields.
        View.inflate(context, R.layout.item_timetable_name_input, this)

        // With a null listener, both buttons do nothing.
        btnCancel.setOnClickListener { listener?.onClose() }
        btnConfirm.setOnClickListener {
            // Trimming means "   " becomes "" and shows the toast, while " Term 1 " is passed on
            // as "Term 1".
            val name = etName.text?.toString()?.trim().orEmpty()
            if (name.isEmpty()) {
                ToastUtils.show(BaseApplication.appContext, "请输入时间表名称")
            } else {
                listener?.onConfirm(name)
            }
        }
    }

    interface Listener {
        fun onClose()
        fun onConfirm(name: String)
    }
}
