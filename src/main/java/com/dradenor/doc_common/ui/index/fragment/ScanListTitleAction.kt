/*
 * Title action callback that ignores its Boolean and launches the document provider.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.app.Activity
import android.content.Context
import com.dradenor.doc_common.export.ZybDocCommon

internal class ScanListTitleAction(
    private val context: Context,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        // Throws ClassCastException unless the context is an Activity.
        ZybDocCommon.provider.launch(context as Activity, true)
    }
}
