/*
 * Handles taps on the picker bottom sheet. Every tap or dismissal first closes the sheet; a tap
 * then starts the picker chosen by the item's type, and a dismissal answers the web view with a
 * cancelled result.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.view.View
import androidx.activity.ComponentActivity
import com.baidu.homework.common.ui.widget.HybridWebView
import com.lantatec.yzune.wakeupschedule.chooser.widget.bottomsheetdialog.BottomSheetBuilder
import com.lantatec.yzune.wakeupschedule.chooser.widget.bottomsheetdialog.BottomSheetCallback
import com.lantatec.yzune.wakeupschedule.chooser.widget.bottomsheetdialog.BottomSheetItem

class ChooserSheetListener(
    private val builder: BottomSheetBuilder,
    private val items: MutableList<BottomSheetItem>,
    private val activity: ComponentActivity,
    private val webView: HybridWebView,
    private val mimeTypes: List<String>
) : BottomSheetCallback {
    override fun onItemClick(view: View, pos: Int) {
        builder.dismiss()
        // showTypeSheet only creates items of type 0x01 and 0x03. Type 0x01 opens the image-only
        // picker, and type 0x03 opens the picker filtered by the page's MIME list.
        when (items[pos].type) {
            0x01 -> ZybWebFileChooser.openImagePicker(activity, webView)
            0x03 -> ZybWebFileChooser.openMediaPicker(activity, webView, mimeTypes)
        }
    }

    /**
     * This runs after the sheet closes without a choice, so the pending chooser request still gets
     * an answer.
     */
    override fun dismiss() {
        builder.dismiss()
        ZybWebFileChooser.cancelChooser(webView)
    }
}
