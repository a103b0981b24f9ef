/*
 * A suspending extension that passes the receiver string to ShareFileUtil.share with
 * ShareType.SYSTEM.
 */
package com.dradenor.doc_common.ui.convert.export

import android.content.Context
import com.dradenor.doc_common.export.ShareType
import com.dradenor.doc_common.util.ShareFileUtil

internal suspend fun String.systemShareWord(
    context: Context
) {
    ShareFileUtil.share(context, ShareType.SYSTEM, this)
}
