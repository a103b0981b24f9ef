// Stand-in for the upload SDK's file-name codec (see ZybFileUploader): a name safe in a path.
package com.dradenor.multipart_upload.utils

object FileCodec {
    @JvmStatic
    fun encodeName(name: String): String = name.replace(Regex("[^A-Za-z0-9._-]"), "_")
}
