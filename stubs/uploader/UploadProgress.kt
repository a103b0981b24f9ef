// Stand-in for the upload SDK's progress report (see com.dradenor.multipart_upload.ZybFileUploader).
package uploader

class UploadProgress(private val delta: Long, private val written: Long, private val contentLength: Long) {
    fun getDelta(): Long = delta
    fun getContentLength(): Long = contentLength
    fun getPercent(): Float = if (contentLength <= 0) 0f else written.toFloat() / contentLength
}
