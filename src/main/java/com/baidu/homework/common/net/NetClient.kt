package com.baidu.homework.common.net

import com.android.volley.OooOOO0_2
import filedownload.copyUrlToFile
import java.io.File
import kotlin.concurrent.thread

/** The network library's entry for plain file downloads. */
object NetClient {
    @JvmStatic
    fun getFileDownloader(): FileDownloader? = FileDownloader

    /** Downloads a URL into a file on a worker thread (the download stand-in's copy) and tells the listener how it went. */
    object FileDownloader {
        fun OooO00o(path: String, url: String, listener: OooOOO0_2.OooO00o_2) {
            thread(name = "file-download") {
                val file = File(path)
                try {
                    copyUrlToFile(url, file) { current, total -> listener.OooO0Oo(current, total) }
                    listener.OooO0o0(file)
                } catch (e: Exception) {
                    listener.OooO0OO(e.message)
                }
            }
        }
    }
}
