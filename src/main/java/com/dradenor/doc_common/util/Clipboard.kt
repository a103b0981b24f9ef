package com.dradenor.doc_common.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** The system clipboard. */
object Clipboard {
    /** Puts [text] on the clipboard; false without a context or clipboard. */
    @JvmStatic
    fun copyText(context: Context?, text: String?): Boolean {
        val manager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
        // A null text puts an empty string on the clipboard.
        manager.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
        return true
    }
}
