package com.dradenor.doc_common.ui.convert.export

/**
 * 导出结果
 */
internal fun ExportViewModel.deliverExportResult(
    result: Result<String>?,
    onSuccess: (String) -> Unit,
    onFailure: (Throwable) -> Unit,
) = result?.fold(onSuccess, onFailure)
