/*
 * An error callback that first closes the rename dialog through the view model and then passes the
 * same error to the wrapped onFailure.
 */
package com.dradenor.doc_common.ui.convert.export

/**
 * 获取PC端链接错误回调
 */
class GetLinkToPcOnError(
    private val model: ExportViewModel,
    private val onFailure: (Throwable) -> Unit
) : (Throwable) -> Unit {
    
    override fun invoke(error: Throwable) {
        model.updateUiState { it.copy(showRenameDialog = false) }
        onFailure(error)
    }
}
