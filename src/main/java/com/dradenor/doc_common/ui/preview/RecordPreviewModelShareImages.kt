package com.dradenor.doc_common.ui.preview

import android.content.Context
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.export.ShareType
import com.dradenor.doc_common.util.ShareFileUtil

internal suspend fun shareImages(images: List<ImageBean>, context: Context, shareType: ShareType, model: RecordPreviewModel) {
    try {
        val files = images.map { it.resolvePath() }
        ShareFileUtil.shareDocImages(context, shareType, files, model.uiState.value.name)
    } catch (e: Throwable) {
        // Loading is cleared before rethrowing so a failed share never leaves the spinner stuck;
        // the exception still reaches the caller.
        model.updateUiState2 { current -> current.copy(loading = false) }
        throw e
    }
    // Success path clears loading only after the share call returns.
    model.updateUiState2 { current -> current.copy(loading = false) }
}
