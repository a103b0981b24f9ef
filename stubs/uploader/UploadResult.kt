// Stand-in for the upload SDK's result (see com.dradenor.multipart_upload.ZybFileUploader).
package uploader

import uploadhandle.UploadHandle

class UploadResult(
    private val success: Boolean,
    private val fileKey: String,
    private val url: String,
    private val handle: UploadHandle,
    val error: Throwable?
) {
    fun isSuccess(): Boolean = success
    fun getFileKey(): String = fileKey
    fun getUrl(): String = url
    fun getHandle(): UploadHandle = handle
}
