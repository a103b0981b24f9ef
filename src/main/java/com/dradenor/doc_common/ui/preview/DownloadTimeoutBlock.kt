/*
 * Forwards the file details and url to model.download and returns its Result unchanged.
 */
package com.dradenor.doc_common.ui.preview

suspend fun downloadTimeoutBlock(
    model: RecordPreviewModel,
    fileName: String,
    fileSize: Long,
    fileType: String,
    url: String,
): Result<String> {
    return model.download(fileName, fileSize, fileType, url)
}
