/*
 * Shares the receiver's image paths through ShareFileUtil under the given zip name, then hides the
 * export dialog whether or not sharing succeeds.
 */
package com.dradenor.doc_common.ui.convert.export

import android.content.Context
import com.dradenor.doc_common.export.ShareType
import com.dradenor.doc_common.util.ShareFileUtil

internal suspend fun List<String>.shareImages(
    context: Context,
    shareType: ShareType,
    zipName: String,
    model: ExportViewModel
) {
    // finally hides the dialog even if sharing throws or the coroutine is cancelled, while the
    // exception still reaches the caller.
    try {
        ShareFileUtil.shareDocImages(context, shareType, this, zipName)
    } finally {
        // 隐藏导出Dialog
        model.updateUiState { it.copy(showExportDialog = false) }
    }
}
