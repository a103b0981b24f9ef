/*
 * Forwards a txt export exception unchanged to the failure callback.
 */
package com.dradenor.doc_common.ui.convert.export

/**
 * 导出txt失败
 */
internal fun ExportViewModel.notifyTxtFailure(onFailure: (Throwable) -> Unit, e: Exception) {
    onFailure(e)
}
