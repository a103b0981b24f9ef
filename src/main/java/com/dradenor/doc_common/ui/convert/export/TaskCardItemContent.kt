/*
 * Draws the task card from the cover, the image count and the export UI state. Its rename action
 * opens the rename dialog.
 */
package com.dradenor.doc_common.ui.convert.export

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dradenor.doc_common.ui.widget.TaskCard
import kotlin.jvm.internal.Ref

class TaskCardItemContent(
    private val cover: String,
    private val size: Int,
    private val uiState: ExportViewModel.UiState,
    private val from: String,
    private val datatype: Ref.ObjectRef<String>,
    private val showRenameDialog: MutableState<Boolean>
) {
    /**
     * A null uiState.name is shown as an empty string. uiState is a fixed constructor value, so
     * showing a newer UiState needs a new instance of this class.
     */
    @Composable
    operator fun invoke() = TaskCard(
        name = uiState.name ?: "",
        cover = cover,
        imageCount = size,
        rename = ShowRenameDialogAction(
            from,
            datatype,
            showRenameDialog
        )
    )
}
