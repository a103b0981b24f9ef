/*
 * Hands a single file path to ShareFileUtil for sharing with the SYSTEM share type.
 */
package com.dradenor.doc_common.ui.preview

import android.content.Context
import com.dradenor.doc_common.export.ShareType
import com.dradenor.doc_common.util.ShareFileUtil

internal suspend fun systemShareDocTask(context: Context, path: String) {
    ShareFileUtil.share(context, ShareType.SYSTEM, path)
}
