/*
 * Opens an input dialog when a view is clicked, then wires its positive button to
 * InputConfirmClickListener with the text field, its layout, the fragment and the dialog.
 */
package com.lantatec.yzune.wakeupschedule.schedule_manage

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lantatec.yzune.wakeupschedule.R

class InputDialogClickListener(val fragment: ScheduleManageFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                .OooOooO(R.string.what_is_this)
                .Oooo000(R.layout.dialog_input)
                .OooOoO0(R.string.cancel, null)
                .OooOoOO(R.string.confirm, null)

        val alertDialog: AlertDialog = builder.create()
        // The dialog must be shown first, because its content views and buttons are not available
        // to findViewById or getButton before then.
        alertDialog.show()

        val inputLayout = alertDialog.findViewById<TextInputLayout>(R.id.input_layout)
        val inputText = alertDialog.findViewById<TextInputEditText>(R.id.et)
        val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Replacing the button's own listener bypasses the dialog's automatic dismissal, so it
        // stays open unless the new listener closes it.
        button.setOnClickListener(InputConfirmClickListener(inputText, inputLayout, fragment, alertDialog))
    }
}
