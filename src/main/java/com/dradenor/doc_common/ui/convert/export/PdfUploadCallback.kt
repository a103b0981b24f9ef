/*
 * Upload listener that turns a PDF upload result into one of two callbacks.
 */
package com.dradenor.doc_common.ui.convert.export

import java.io.File

import uploadmodel.UploadResult
import uploader.UploadListener

class PdfUploadCallback(
    private val onSuccess: (String, String) -> Unit,
    private val filePath: String,
    private val onFailure: (Throwable) -> Unit,
) : UploadListener {
    override fun onResult(result: UploadResult) {
        if (result.isSuccess) {
            // On success it passes the file's bare name, not its full path, along with the
            // uploaded URL.
            onSuccess(File(filePath).name, result.url)
        } else {
            onFailure(result.error ?: Exception("upload pdf error"))
        }
    }
}
