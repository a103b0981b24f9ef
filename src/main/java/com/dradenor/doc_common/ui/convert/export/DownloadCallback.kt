/*
 * Resumes a suspended download with a Result: cancel and error give a failure, success gives the
 * path supplied at construction, and progress is ignored.
 */
package com.dradenor.doc_common.ui.convert.export

import java.io.File

import com.android.volley.FileDownload
import kotlinx.coroutines.CancellableContinuation

/**
 * 下载回调
 */
class DownloadCallback(
    private val continuation: CancellableContinuation<Result<String>>,
    private val filePath: String,
) : FileDownload.Listener() {
    override fun onCancel() {
        continuation.resume(Result.failure(Exception("onCancel")), null)
    }

    override fun onError(message: String?) {
        continuation.resume(Result.failure(Exception(message)), null)
    }

    override fun onProgress(current: Long, total: Long) {

    }

    override fun onSuccess(file: File?) {
        // The File argument is unused, so even a null file still reports success.
        continuation.resume(Result.success(filePath), null)
    }
}
