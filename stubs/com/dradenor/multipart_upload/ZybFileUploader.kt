// Stand-in for the company's multipart upload SDK (com.dradenor.multipart_upload), a closed library
// that can't be had: it posts the file to the app's backend (the stand-in server's /multipart/upload)
// and hands back the file key and URL the server gives. Only the members the app calls.
package com.dradenor.multipart_upload

import com.dradenor.multipart_upload.task.MuUploadTask
import java.io.File

object ZybFileUploader {
    /** An upload of the file at [path], or null when there is no such file. */
    @JvmStatic
    fun createTask(path: String): MuUploadTask? = if (File(path).isFile) MuUploadTask(File(path)) else null

    @JvmStatic
    fun createUploadTask(path: String): MuUploadTask? = createTask(path)
}
