/*
 * Bridges a FileDownload listener to a suspended coroutine, where each finishing callback resumes
 * the continuation with a Result.
 */
package com.dradenor.doc_common.ui.preview

import com.android.volley.FileDownload
import java.io.File
import kotlinx.coroutines.CancellableContinuation

class DownloadCallback(
    private val continuation: CancellableContinuation<Result<String>>,
    private val path: String,
) : FileDownload.Listener() {
    override fun onSuccess(file: File?) {
        // Success reports the path given at construction, not the File argument.
        continuation.resume(Result.success(path), null)
    }

    override fun onProgress(current: Long, total: Long) {

    }

    override fun onCancel() {
        // Cancellation and errors resume with a failure instead of throwing.
        continuation.resume(Result.failure(Exception("onCancel")), null)
    }

    override fun onError(msg: String?) {
        continuation.resume(Result.failure(Exception(msg)), null)
    }
}
