/*
 * Click handler that opens the rename dialog by setting the shared flag to true, then logs a
 * tracking event.
 */
package com.dradenor.doc_common.ui.convert.export

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import tracking.EventTracker

class ShowRenameDialogAction(
    private val from: String,
    private val datatype: Ref.ObjectRef<String>,
    private val showRenameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Whatever composable reads this flag shows the dialog once it becomes true.
        showRenameDialog.value = true
        // 重命名弹窗
        EventTracker.track("HTT_045", "from", from, "datatype", datatype.element)
    }
}
