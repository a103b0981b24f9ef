/*
 * Click handler that reads the UI state at tap time. If isRecord is set, it navigates back with
 * true; otherwise it opens export with the state's scanId.
 */
package com.dradenor.doc_common.ui.scan.scan

import androidx.compose.runtime.State

internal class ImageListScreenNavigateClick(
    private val navigateToBack: (Boolean) -> Unit,
    private val navigateToExport: (String) -> Unit,
    private val uiState: State<ImageViewModel.ImageUiState>,
) : () -> Unit {
    override fun invoke() {
        if (readViewModelState(uiState).isRecord) {
            navigateToBack(true)
        } else {
            navigateToExport(readViewModelState(uiState).scanId)
        }
    }
}
