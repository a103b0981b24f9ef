package com.dradenor.doc_common.ui.preview

import com.android.volley.OooOOO0_2
import java.io.File
import kotlinx.coroutines.CancellableContinuation

class DownloadCallback(
    private val continuation: CancellableContinuation<Result<String>>,
    private val path: String,
) : OooOOO0_2.OooO00o_2() {
    /**
     * Success resumes with the requested path, not the delivered file, which may be null.
     */
    override fun OooO0o0(file: File?) {
        continuation.resume(Result.success(path), null)
    }

    /**
     * Progress updates are ignored; only terminal callbacks resume the continuation.
     */
    override fun OooO0Oo(current: Long, total: Long) {

    }

    /**
     * Cancellation resumes with a failure rather than cancelling, so callers always receive a
     * Result.
     */
    override fun OooO00o() {
        continuation.resume(Result.failure(Exception("onCancel")), null)
    }

    override fun OooO0OO(msg: String?) {
        continuation.resume(Result.failure(Exception(msg)), null)
    }
}
