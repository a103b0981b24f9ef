package com.baidu.homework.common.net

import com.android.volley.OooOOO0_2
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** The network library's entry for plain file downloads. */
object NetClient {
    @JvmStatic
    fun getFileDownloader(): FileDownloader? = FileDownloader

    /** Downloads a URL into a file on a worker thread and tells the listener how it went. */
    object FileDownloader {
        fun OooO00o(path: String, url: String, listener: OooOOO0_2.OooO00o_2) {
            thread(name = "file-download") {
                val file = File(path)
                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    try {
                        if (connection.responseCode !in 200..299) {
                            listener.OooO0OO("http ${connection.responseCode}")
                            return@thread
                        }
                        val total = connection.contentLengthLong
                        var current = 0L
                        connection.inputStream.use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n < 0) break
                                    output.write(buffer, 0, n)
                                    current += n
                                    listener.OooO0Oo(current, total)
                                }
                            }
                        }
                    } finally {
                        connection.disconnect()
                    }
                    listener.OooO0o0(file)
                } catch (e: Exception) {
                    listener.OooO0OO(e.message)
                }
            }
        }
    }
}
