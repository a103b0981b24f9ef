// Stand-in for the upload SDK's request progress callback (see ZybFileUploader).
package com.dradenor.multipart_upload.http

interface RequestProgressListener {
    fun onProgress(requestId: String, delta: Long, bytesWritten: Long, contentLength: Long)
}
