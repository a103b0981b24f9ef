/*
 * A success callback that hides the rename dialog in the view model, then forwards the name and
 * URL unchanged to the wrapped onSuccess.
 */
package com.dradenor.doc_common.ui.convert.export

/**
 * 获取PC端链接成功回调
 */
class GetLinkToPcOnSuccess(
    private val model: ExportViewModel,
    private val onSuccess: (String, String) -> Unit
) : (String, String) -> Unit {
    
    override fun invoke(name: String, url: String) {
        model.updateUiState { it.copy(showRenameDialog = false) }
        onSuccess(name, url)
    }
}
