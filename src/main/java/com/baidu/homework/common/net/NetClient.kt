package com.baidu.homework.common.net

import com.android.volley.FileDownload
import filedownload.copyUrlToFile
import java.io.File
import kotlin.concurrent.thread

/** The network library's entry for plain file downloads. */
object NetClient {
    @JvmStatic
    fun getFileDownloader(): FileDownloader? = FileDownloader

    /** Downloads a URL into a file on a worker thread (the download stand-in's copy) and tells the listener how it went. */
    object FileDownloader {
        fun download(path: String, url: String, listener: FileDownload.Listener) {
            // The listener is called on this worker thread, not the main thread, for progress,
            // success and error alike.
            thread(name = "file-download") {
                val file = File(path)
                try {
                    copyUrlToFile(url, file) { current, total -> listener.onProgress(current, total) }
                    listener.onSuccess(file)
                } catch (e: Exception) {
                    listener.onError(e.message)
                }
            }
        }
    }
}
