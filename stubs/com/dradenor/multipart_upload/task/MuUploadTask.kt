// Stand-in for the upload SDK's task (see ZybFileUploader): one multipart POST of the file to the
// backend's /multipart/upload on its own thread; progress by the chunks written, then the result.
package com.dradenor.multipart_upload.task

import com.google.gson.JsonParser
import config.HostConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import uploadhandle.UploadHandle
import uploader.UploadProgress
import uploader.UploadResult
import uploadlistener.UploadProgressListener
import uploadlistener.UploadResultCallback

class MuUploadTask(private val file: File) {

    interface UploadListener {
        fun onUploadSuccess(url: String)
        fun onUploadFailed(e: Throwable)
    }

    private var progressListener: UploadProgressListener? = null
    private var resultCallback: UploadResultCallback? = null
    private var uploadListener: UploadListener? = null
    private val handle = UploadHandle()

    fun setProgressListener(listener: UploadProgressListener?) { progressListener = listener }

    fun setResultCallback(callback: UploadResultCallback?) { resultCallback = callback }

    fun setUploadListener(listener: UploadListener?) { uploadListener = listener }

    fun start() {
        Thread({
            val result = try {
                upload()
            } catch (e: Exception) {
                UploadResult(false, "", "", handle, e)
            }
            resultCallback?.onResult(result)
            uploadListener?.let { if (result.isSuccess()) it.onUploadSuccess(result.getUrl()) else it.onUploadFailed(result.error ?: Exception("upload failed")) }
        }, "upload").start()
    }

    private fun upload(): UploadResult {
        val boundary = "----upload" + System.nanoTime()
        val head = ("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"${file.name}\"\r\n" +
            "Content-Type: application/octet-stream\r\n\r\n").toByteArray()
        val tail = "\r\n--$boundary--\r\n".toByteArray()
        val length = head.size + file.length() + tail.size
        val connection = URL(HostConfig.getHost("") + "/multipart/upload").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setFixedLengthStreamingMode(length)
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        connection.outputStream.use { out ->
            out.write(head)
            var written = head.size.toLong()
            file.inputStream().use { input ->
                val buffer = ByteArray(16 * 1024)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    written += n
                    progressListener?.onProgress(UploadProgress(n.toLong(), written, length))
                }
            }
            out.write(tail)
        }
        val reply = JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
        connection.disconnect()
        if (reply.get("errNo").asInt != 0) return UploadResult(false, "", "", handle, Exception(reply.get("errstr").asString))
        val data = reply.getAsJsonObject("data")
        return UploadResult(true, data.get("fileKey").asString, data.get("url").asString, handle, null)
    }
}
