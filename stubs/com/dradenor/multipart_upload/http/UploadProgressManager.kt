// Stand-in for the upload SDK's progress registry (see ZybFileUploader): listeners by request id,
// told of the bytes a request with that id writes.
package com.dradenor.multipart_upload.http

import java.util.concurrent.ConcurrentHashMap

object UploadProgressManager {
    private val listeners = ConcurrentHashMap<String, RequestProgressListener>()

    @JvmStatic
    fun addListener(requestId: String, listener: RequestProgressListener) { listeners[requestId] = listener }

    @JvmStatic
    fun removeListener(requestId: String) { listeners.remove(requestId) }

    @JvmStatic
    fun onProgress(requestId: String, delta: Long, bytesWritten: Long, contentLength: Long) {
        listeners[requestId]?.onProgress(requestId, delta, bytesWritten, contentLength)
    }
}
