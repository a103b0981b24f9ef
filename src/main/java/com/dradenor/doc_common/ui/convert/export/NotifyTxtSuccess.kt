/*
 * Passes the exported file's path to success; a null file becomes an empty path.
 */
package com.dradenor.doc_common.ui.convert.export

import java.io.File

/**
 * 导出txt成功
 */
internal fun ExportViewModel.notifyTxtSuccess(destFile: File?, onSuccess: (String) -> Unit) {
    onSuccess(destFile?.path ?: "")
}
