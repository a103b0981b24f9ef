/*
 * Shares the images through ShareFileUtil using each one's resolved path and the current UI
 * state's name, then clears the model's share-waiting dialog flag.
 */
package com.dradenor.doc_common.ui.preview

import kotlinx.coroutines.flow.update
import android.content.Context
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.export.ShareType
import com.dradenor.doc_common.util.ShareFileUtil

internal suspend fun shareImagesTask(images: List<ImageBean>, context: Context, shareType: ShareType, model: RecordPreviewModel) {
    try {
        val files = images.map { it.resolvePath() }
        ShareFileUtil.shareDocImages(context, shareType, files, model.uiStateFlow.value.name)
    } catch (e: Throwable) {
        // Cleared here too, so a failed share still hides the dialog before the error is rethrown.
        model.uiStateFlow.update { it.copy(showShareWaitingDialog = false) }
        throw e
    }
    model.uiStateFlow.update { it.copy(showShareWaitingDialog = false) }
}
