/*
 * Builds one (origin, corrected, display) path triple per valid image task, hides the share
 * dialog, logs the list and hands it to DocExporter when it is non-empty.
 */
package com.dradenor.doc_common.ui.convert.export

import android.content.Context
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.export.DocExporter
import com.dradenor.doc_common.task.ScanTask

internal fun ScanTask.toOffice(
    model: ExportViewModel,
    context: Context,
    convertType: ConvertType
) {
    val toWordList = mutableListOf<Triple<String, String, String>>()

    validImageTasks.forEach { task ->
        val thumb: String = task.displayPath
        val completion = task.correctPath
        val origin = task.originPath
        // The triple order is origin, corrected, display, and DocExporter receives them in that
        // order.
        toWordList.add(Triple(origin, completion, thumb))
    }

    // 隐藏分享 Dialog
    model.updateUiState { it.copy(showShareDialog = false) }

    // With no valid image tasks the share dialog is still hidden, but nothing is logged and no
    // export starts.
    if (toWordList.isNotEmpty()) {
        model.logger.info("imagesToWord toWordList:$toWordList")
        DocExporter.export(context, convertType, toWordList, "4")
    }
}
