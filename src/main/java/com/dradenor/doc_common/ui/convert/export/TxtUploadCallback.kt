/*
 * Upload listener that routes a txt upload result to a success or failure callback.
 */
package com.dradenor.doc_common.ui.convert.export

import java.io.File

import uploadmodel.UploadResult
import uploader.UploadListener

class TxtUploadCallback(
    private val onSuccess: (String, String) -> Unit,
    private val txtFile: File,
    private val onFailure: (Throwable) -> Unit,
) : UploadListener {
    override fun onResult(result: UploadResult) {
        if (result.isSuccess) {
            onSuccess(txtFile.name, result.url)
        } else {
            // A missing error is replaced with a generic exception, so failure always receives a
            // Throwable.
            onFailure(result.error ?: Exception("upload txt error"))
        }
    }
}
