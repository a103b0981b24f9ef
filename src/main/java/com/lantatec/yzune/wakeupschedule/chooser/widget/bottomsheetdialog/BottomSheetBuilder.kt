/*
 * Collects an activity, item labels, a cancel label and a callback through chained setters that
 * each return the builder. create then builds a BottomSheetDialog with one centred text row per
 * item plus a cancel row, shows it, and keeps it so dismiss can close it later. The cancel row
 * only calls the callback's dismiss, so closing the sheet after cancel is left to the callback.
 */
package com.lantatec.yzune.wakeupschedule.chooser.widget.bottomsheetdialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Builds and shows a bottom sheet of text choices with a cancel button under them.
 */
class BottomSheetBuilder {
    private var activity: Activity? = null
    private var cancelText: String = ""
    private var callback: BottomSheetCallback? = null
    private var items: List<BottomSheetItem> = emptyList()
    private var dialog: Dialog? = null

    fun attach(activity: Activity) = apply { this.activity = activity }

    fun setCancelText(text: String) = apply { cancelText = text }

    fun setCallback(callback: BottomSheetCallback) = apply { this.callback = callback }

    fun setItems(items: List<BottomSheetItem>) = apply { this.items = items }

    /** Shows the sheet and returns its dialog. */
    fun create(): Dialog {
        // Without an attached activity there is no host for the sheet, so create fails here.
        val host = activity ?: throw IllegalStateException("attach an activity first")
        val sheet = BottomSheetDialog(host)
        val list = LinearLayout(host).apply { orientation = LinearLayout.VERTICAL }
        // pos is the item's index in items, so the second item reports 1; the cancel row has no
        // index.
        items.forEachIndexed { pos, item ->
            list.addView(row(host, item.title).apply { setOnClickListener { callback?.onItemClick(it, pos) } })
        }
        list.addView(row(host, cancelText).apply { setOnClickListener { callback?.dismiss() } })
        sheet.setContentView(list)
        dialog = sheet
        sheet.show()
        return sheet
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    private fun row(activity: Activity, text: String) = TextView(activity).apply {
        this.text = text
        gravity = Gravity.CENTER
        textSize = 16f
        // 16 dp in pixels: at density 2.0 the padding is 32 px on each side.
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }
}
